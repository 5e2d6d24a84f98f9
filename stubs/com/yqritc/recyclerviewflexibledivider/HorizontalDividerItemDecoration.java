/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (HorizontalDividerItemDecoration; no registry
 * here serves it): a divider under each row of a vertical list.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final int height;

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
        height = builder.size(true);
    }

    @Override
    protected void setOffset(Rect outRect) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    protected void dividerBounds(View child, Rect bounds) {
        // The child's bottom layout margin is ignored here; the library adds it to place the
        // divider below that margin.
        int top = child.getBottom() + (int) child.getTranslationY();
        bounds.set(child.getLeft() + marginStart, top, child.getRight() - marginEnd, top + height);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}

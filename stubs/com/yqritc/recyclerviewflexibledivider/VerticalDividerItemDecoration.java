/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (VerticalDividerItemDecoration; no registry
 * here serves it): a divider to the right of each item of a horizontal list.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    private final int width;

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
        width = builder.size(false);
    }

    @Override
    protected void setOffset(Rect outRect) {
        outRect.set(0, 0, width, 0);
    }

    @Override
    protected void dividerBounds(View child, Rect bounds) {
        // The child's right layout margin is ignored here; the library adds it to place the
        // divider past that margin.
        int left = child.getRight() + (int) child.getTranslationX();
        bounds.set(left, child.getTop() + marginStart, left + width, child.getBottom() - marginEnd);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}

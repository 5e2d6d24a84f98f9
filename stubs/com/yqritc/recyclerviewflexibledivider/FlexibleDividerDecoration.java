/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (FlexibleDividerDecoration; no registry
 * here serves it). Draws a drawable (or colour) divider of a set size between RecyclerView rows,
 * with margins, a per-position visibility rule and an optional divider after the last row.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    protected final Drawable drawable;
    protected final int marginStart;
    protected final int marginEnd;
    private final VisibilityProvider visibilityProvider;
    private final boolean showLastDivider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        drawable = builder.drawable;
        marginStart = builder.marginStart;
        marginEnd = builder.marginEnd;
        visibilityProvider = builder.visibilityProvider;
        showLastDivider = builder.showLastDivider;
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (!showLastDivider && position >= count - 1) {
            return false;
        }
        return visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent)) {
            setOffset(outRect);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable set, nothing is drawn here, though rows still take the offset; the
        // library falls back to the theme's android.R.attr.listDivider drawable.
        if (drawable == null) {
            return;
        }
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child), parent)) {
                dividerBounds(child, bounds);
                drawable.setBounds(bounds);
                drawable.draw(c);
            }
        }
    }

    /** The room the divider takes after a row. */
    protected abstract void setOffset(Rect outRect);

    /** Where the divider after {@code child} is drawn. */
    protected abstract void dividerBounds(View child, Rect bounds);

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        protected final Context context;
        private Drawable drawable;
        private int size = -1;
        private int marginStart;
        private int marginEnd;
        private VisibilityProvider visibilityProvider;
        private boolean showLastDivider;

        protected Builder(Context context) {
            this.context = context;
        }

        /** The divider's drawable; a colour resource gives a solid divider. */
        public T drawable(@DrawableRes int id) {
            drawable = ContextCompat.getDrawable(context, id);
            return (T) this;
        }

        public T colorResId(@ColorRes int id) {
            // A colour resource is loaded as a drawable here, a ColorDrawable with no intrinsic
            // size, so the divider is 1 px unless sizeResId is set; the library draws colour
            // dividers as a line with a Paint.
            return drawable(id);
        }

        public T sizeResId(@DimenRes int id) {
            size = context.getResources().getDimensionPixelSize(id);
            return (T) this;
        }

        /** Space left free at both ends of the divider. */
        public T marginResId(@DimenRes int startId, @DimenRes int endId) {
            marginStart = context.getResources().getDimensionPixelSize(startId);
            marginEnd = context.getResources().getDimensionPixelSize(endId);
            return (T) this;
        }

        public T visibilityProvider(VisibilityProvider provider) {
            visibilityProvider = provider;
            return (T) this;
        }

        public T showLastDivider() {
            showLastDivider = true;
            return (T) this;
        }

        /** The divider's thickness: the size set, else the drawable's own, else 1 px. */
        protected int size(boolean horizontal) {
            if (size >= 0) {
                return size;
            }
            int own = drawable == null ? -1 : horizontal ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
            return own > 0 ? own : 1;
        }
    }
}

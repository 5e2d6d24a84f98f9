/*
 * Stand-in for lcodecore's TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout; no registry here
 * serves it): wraps one scrolling child; pulling down past its top asks the listener to refresh,
 * pulling up past its end asks it to load more. Loading more stays busy until finishLoadmore; a
 * refresh, once asked for, is not asked again.
 */
package com.lcodecore.tkrefreshlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final float threshold;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 48 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishLoadmore() {
        loading = false;
    }

    public void startLoadMore() {
        if (enableLoadmore && !loading && listener != null) {
            loading = true;
            listener.onLoadMore(this);
        }
    }

    /**
     * Nothing here ever clears refreshing, so only the first refresh reaches the listener; the
     * library clears it in finishRefreshing.
     */
    public void startRefresh() {
        if (enableRefresh && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (child != null && dy > threshold / 4 && !child.canScrollVertically(-1) && enableRefresh) {
                    return true;
                }
                if (child != null && dy < -threshold / 4 && !child.canScrollVertically(1) && enableLoadmore) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > threshold) {
                startRefresh();
            } else if (dy < -threshold) {
                startLoadMore();
            }
        }
        return true;
    }
}

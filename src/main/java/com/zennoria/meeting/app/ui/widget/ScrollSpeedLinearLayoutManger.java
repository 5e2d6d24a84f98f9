/*
 * Replaces the smooth scroller with a LinearSmoothScroller whose time per pixel is tripled, so
 * smoothScrollToPosition reaches its target at a third of the default speed. All other layout
 * behaviour is LinearLayoutManager's own.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scroll runs three times slower than the default.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // calculateSpeedPerPixel returns milliseconds per pixel, so multiplying by 3 makes
                // each pixel take three times as long.
                return super.calculateSpeedPerPixel(displayMetrics) * 3;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}

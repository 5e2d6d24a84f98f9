/*
 * Compares where a touch lifts with where it went down, measured against the scaled touch slop,
 * and hands the view to onTouchView when the touch counts as a tap.
 */
package com.zennoria.meeting.app.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Reports a tap on a view that also scrolls: a touch that ends near where it started. The touch
 * is not consumed, so the view keeps scrolling as usual.
 */
public abstract class TouchClickListener implements View.OnTouchListener {
    private float downX;
    private float downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Both axes must stay under the slop: with a slop of 8, a move of 3 px across and
                // 2 px down is a tap, but 10 px across is not.
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    onTouchView(v);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public abstract void onTouchView(View view);
}

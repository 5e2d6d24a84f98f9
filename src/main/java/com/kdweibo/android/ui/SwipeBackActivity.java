/*
 * Sees every touch in dispatchTouchEvent before the views do. A down within 24 dp of the left edge
 * records its point, and a matching up far enough to the right finishes the activity. titleBar
 * stays null until initActionBar finds the view.
 */
package com.kdweibo.android.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.hszy.yzj.R;
import com.kdweibo.android.ui.view.TitleBar;

/**
 * An activity that closes on a swipe from its left edge to the right, and that sets up the
 * {@link TitleBar} its layout holds under the id {@code titlebar}: {@link #initActionBar} finds it
 * and calls {@link #setupTitleBar}, whose default makes the left button close the activity.
 */
public class SwipeBackActivity extends KDWeiboFragmentActivity {

    protected TitleBar titleBar;

    /**
     * -1 means no edge swipe is being tracked.
     */
    private float downX = -1;
    private float downY;

    protected void initActionBar(Activity activity) {
        titleBar = activity.findViewById(R.id.titlebar);
        if (titleBar != null) {
            // setupTitleBar runs only when the bar was found, so overrides may use titleBar
            // without a null check.
            setupTitleBar();
        }
    }

    protected void setupTitleBar() {
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Example: at density 3, the edge zone is 72 px wide.
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() <= edge ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A mostly horizontal swipe that started at the edge and crossed a third of the
                // window closes the activity.
                float dx = ev.getX() - downX;
                // Example: on a 1080 px window, a swipe from x 30 to x 500 gives dx 470, above
                // 360. It closes the activity if the vertical drift stays under 235 px.
                if (downX >= 0 && dx > getWindow().getDecorView().getWidth() / 3f
                        && Math.abs(ev.getY() - downY) < dx / 2) {
                    downX = -1;
                    finish();
                    // Returning true keeps the up event from reaching the views, so no click fires
                    // on the closing screen.
                    return true;
                }
                downX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

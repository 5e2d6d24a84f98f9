/*
 * Drives a small SwipeBackActivity subclass under Robolectric to check two things: that
 * initActionBar wires the title bar, so the title is shown and the left button finishes the
 * activity, and that a horizontal swipe finishes the activity only when it starts at the left
 * edge. start() builds each activity through its full lifecycle, and swipe() sends a down/up pair
 * of touch events straight to dispatchTouchEvent.
 */
package com.kdweibo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.hszy.yzj.R;
import com.kdweibo.android.ui.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackActivityTest {

    /** Set up as the account screens are: a layout holding the title bar, then initActionBar. */
    public static class TitledActivity extends SwipeBackActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The bar carries R.id.titlebar and is already in the view tree when initActionBar
            // runs.
            TitleBar bar = new TitleBar(this, null);
            bar.setId(R.id.titlebar);
            setContentView(bar);
            initActionBar(this);
        }

        @Override
        protected void setupTitleBar() {
            // The base setup runs first, so the title set here is the one that ends up on screen.
            super.setupTitleBar();
            titleBar.setTopTitle("Change password");
        }
    }

    private static TitledActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is attached and has the width the swipe test reads.
        return Robolectric.buildActivity(TitledActivity.class).setup().get();
    }

    @Test
    public void titleBarIsSetUpAndItsLeftButtonGoesBack() {
        TitledActivity activity = start();
        assertEquals("Change password",
                ((TextView) activity.findViewById(R.id.platform_titlebar_title)).getText().toString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.platform_titlebar_left).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void swipe(TitledActivity activity, float fromX, float toX) {
        // Both events share the down time t, and the up event comes 100 ms later. The finger moves
        // only 10 px vertically, so the gesture is mainly horizontal.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 310, 0));
    }

    @Test
    public void aSwipeFromTheLeftEdgeGoesBackOneFromTheMiddleDoesNot() {
        TitledActivity activity = start();
        int width = activity.getWindow().getDecorView().getWidth();
        // This swipe starts at the middle of the screen, far from the left edge, so even a long
        // move to the right edge must not go back.
        swipe(activity, width / 2f, width - 1);
        assertFalse(activity.isFinishing());
        // This swipe starts 2 px from the left edge and ends just past the middle. For a width of
        // 320 it runs from 2 to 170.
        swipe(activity, 2, width / 2f + 10);
        assertTrue(activity.isFinishing());
    }
}

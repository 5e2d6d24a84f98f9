/*
 * Hides the activity's navigation bar in sticky immersive mode, adding the needed flags to the
 * decor view's current ones.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.view.View;

/** Hides the system navigation bar of an activity (it comes back on a swipe from the edge). */
public class NavigationBarHelper {

    private final Activity activity;

    public NavigationBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void hideNavigationBar() {
        View decor = activity.getWindow().getDecorView();
        // ORing onto the current flags keeps any flags already set. LAYOUT_HIDE_NAVIGATION lays
        // content out as if the bar were gone, and IMMERSIVE_STICKY hides the bar again after a
        // swipe shows it.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

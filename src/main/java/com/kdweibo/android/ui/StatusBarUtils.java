/*
 * Static helpers that act on an activity's window. setStatusBarColor paints the bar and picks the
 * icon tone, setFullScreenBar lets the layout extend under the bar, and getStatusBarHeight reads
 * the system's bar height.
 */
package com.kdweibo.android.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/** The status bar of an activity: its colour, its icons, its height. */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Colours the status bar with {@code colorRes}; {@code darkIcons} asks for dark icons on a light
     * bar (from Android M).
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int colorRes, boolean darkIcons) {
        Window window = activity.getWindow();
        // A translucent status bar would not show the colour, so that flag is cleared first.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS makes the window draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light-status-bar bit is set or cleared, and the other visibility bits are
            // kept. Before Android M, the icons stay as they are.
            int flags = decor.getSystemUiVisibility();
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Lets the content draw under the status bar. */
    public static void setFullScreenBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps any flags already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Looks the height up by the platform's resource name; the result is 0 when the activity
        // is null or the resource is not found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}

/*
 * Keeps one pending callback and its activity between checkAlert and handleResult; a new check
 * replaces any earlier pending one.
 */
package com.galvonex.common.util.alert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.alert.SystemAlertCallbacks;

/**
 * Checks that the app may draw over other apps (the floating meeting window). When it may not, the
 * system settings page for it is opened; the result comes back through the activity's
 * onActivityResult, which hands the request code to {@link #handleResult(int)}. The callback is
 * told only once drawing is allowed: a refusal leaves the caller where it is.
 */
public class SystemAlertHelper {
    public static final int REQUEST_CODE = 0x5A1;

    private FragmentActivity activity;
    private SystemAlertCallbacks.SimpleAlertCallback pending;

    public void checkAlert(FragmentActivity activity, SystemAlertCallbacks.SimpleAlertCallback callback) {
        // Already allowed: the callback runs at once and nothing is stored.
        if (canDraw(activity)) {
            callback.onAlertResult(true, true);
            return;
        }
        this.activity = activity;
        this.pending = callback;
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), REQUEST_CODE);
    }

    public void handleResult(int requestCode) {
        // Other request codes, and a second result after the first, are ignored.
        if (requestCode != REQUEST_CODE || pending == null) return;
        SystemAlertCallbacks.SimpleAlertCallback callback = pending;
        // Checked before the fields are cleared, because canDraw needs the activity.
        boolean allowed = canDraw(activity);
        // Cleared before the callback runs, so a callback that calls checkAlert again starts from
        // empty state.
        pending = null;
        activity = null;
        if (allowed) callback.onAlertResult(true, true);
    }

    private static boolean canDraw(Context context) {
        // Before Android M, drawing over other apps needs no runtime grant, so this is always true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}

/*
 * setCallback must come before request, since the callback is used without a null check, and
 * setTip must come before it for the refusal dialog to have a message. All state lives in fields,
 * so only one request runs at a time: a later request overwrites the permissions that the settings
 * check reads again.
 */
package com.galvonex.meeting.common.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hszy.yzj.R;

/**
 * Asks for runtime permissions on behalf of an activity. Permissions already held are reported at
 * once; otherwise the system prompt runs through a headless fragment. A refusal shows the tip with
 * a way to the app settings; returning from there ({@link #onResume()}) checks again.
 */
public class PermissionRequester {
    /**
     * Tag under which the fragment is found again, so repeated requests reuse one fragment instead
     * of adding another.
     */
    static final String FRAGMENT_TAG = "PermissionRequester";
    private static final int REQUEST_CODE = 17;

    private final FragmentActivity activity;
    private PermissionCallback callback;
    private String tip;
    private String[] permissions;
    /**
     * Set only when the user leaves for the settings page; onResume reports a result only while it
     * is set.
     */
    private boolean waitingForSettings;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void request(String[] permissions) {
        this.permissions = permissions;
        // Nothing to ask for: the system prompt is skipped, and the result arrives before request
        // returns.
        if (allGranted()) {
            callback.onGranted();
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Committed now rather than later, because requestPermissions below needs the fragment
            // already attached to the activity.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        // Points the shared fragment at the latest requester, so the answer goes to whoever asked
        // last.
        fragment.requester = this;
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * Called from the activity's onResume: after a trip to the settings page the permissions are
     * checked again.
     */
    public void onResume() {
        if (!waitingForSettings) return;
        // Cleared first, so later resumes of the activity report nothing until the settings button
        // is pressed again.
        waitingForSettings = false;
        if (allGranted()) callback.onGranted();
        else callback.onDenied();
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    void onResult(int[] grantResults) {
        // An empty result array, as when the prompt is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Every permission must be granted; for example, the results granted and denied give
            // false.
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        // Not cancelable, so the dialog ends only through one of its two buttons, and each button
        // leads to an outcome.
        new AlertDialog.Builder(activity)
                .setMessage(tip)
                .setCancelable(false)
                .setNegativeButton(R.string.meeting_permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDenied();
                    }
                })
                .setPositiveButton(R.string.meeting_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before leaving so that the activity's onResume on return runs the
                        // check again.
                        waitingForSettings = true;
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }

    /**
     * Headless fragment that receives the system prompt's answer.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Null in a fragment the system recreated on its own until request sets it again; results
         * that arrive before then are ignored.
         */
        PermissionRequester requester;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == REQUEST_CODE && requester != null) {
                requester.onResult(grantResults);
            }
        }
    }
}

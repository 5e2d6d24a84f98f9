/*
 * Holds the app's current loading dialog in one shared instance and reports or ends its display.
 */
package com.kdweibo.android.util;

import android.app.Dialog;

/** The one loading dialog the app shows at a time. */
public final class LoadingDialogHelper {

    private static final LoadingDialogHelper INSTANCE = new LoadingDialogHelper();

    private Dialog dialog;

    private LoadingDialogHelper() {
    }

    public static LoadingDialogHelper getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes a second dismiss a no-op and lets the dialog be
            // collected.
            dialog = null;
        }
    }
}

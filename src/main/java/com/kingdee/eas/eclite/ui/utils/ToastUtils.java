/*
 * Shows short toasts from a text or a string resource.
 */
package com.kingdee.eas.eclite.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/** Short toasts. An empty text shows nothing. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Using the application context keeps the toast from holding on to an activity that may be
        // finishing.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, @StringRes int resId) {
        // Since this goes through showToast, an empty string resource also shows nothing.
        showToast(context, context.getString(resId));
    }
}

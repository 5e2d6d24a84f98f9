/*
 * Reaches app resources through the application context from KdweiboApplication, so callers need
 * no context of their own; copyToClipboard is the exception and takes one. formatWithRes resolves
 * each argument id to its string first, then passes the array to getFormattedString.
 */
package com.kdweibo.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.StringRes;

import com.kdweibo.android.config.KdweiboApplication;

/** The app's resources without a context at hand: strings, formatted strings, screen metrics. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(@StringRes int resId) {
        return KdweiboApplication.getContext().getString(resId);
    }

    /** The string resource {@code formatRes} formatted with {@code args}. */
    public static String getFormattedString(@StringRes int formatRes, Object... args) {
        return KdweiboApplication.getContext().getString(formatRes, args);
    }

    /** The string resource {@code formatRes} formatted with the string resources {@code argResIds}. */
    public static String formatWithRes(@StringRes int formatRes, int... argResIds) {
        // The arguments keep the order of argResIds, so the first id fills the first placeholder,
        // the second id the second, and so on.
        Object[] args = new Object[argResIds.length];
        for (int i = 0; i < argResIds.length; i++) {
            args[i] = getString(argResIds[i]);
        }
        return getFormattedString(formatRes, args);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and it replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static final class Screen {

        private Screen() {
        }

        public static DisplayMetrics getDisplayMetrics() {
            // These are the application context's metrics, so they follow the app's current
            // configuration rather than any particular activity's.
            return KdweiboApplication.getContext().getResources().getDisplayMetrics();
        }
    }
}

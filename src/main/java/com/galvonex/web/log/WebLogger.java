/*
 * Writes web container messages to logcat at debug level under one tag.
 */
package com.galvonex.web.log;

import android.util.Log;

/** The web container's log. */
public final class WebLogger {

    private static final String TAG = "WebLogger";

    private WebLogger() {
    }

    public static void log(String msg) {
        // String.valueOf logs a null message as "null".
        Log.d(TAG, String.valueOf(msg));
    }
}

/*
 * Thin static wrappers over android.util.Log; String.valueOf turns a null message into the text
 * null instead of passing null on.
 */
package com.galvonex.logsdk;

import android.util.Log;

/** The app's logger: debug and info lines to the system log. */
public final class LogSdk {

    private LogSdk() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

/*
 * Wraps android.util.Log: the static i and d methods always use the default tag, while w needs an
 * instance from tag().
 */
package com.melvarex.x.log;

import android.util.Log;

/**
 * Logger of the collection SDK: static lines under the default tag, or a tagged logger from tag().
 */
public final class SWLog {

    private static final String DEFAULT_TAG = "SWLog";

    private final String tag;

    private SWLog(String tag) {
        this.tag = tag;
    }

    /**
     * Each call builds a new logger; nothing is cached.
     */
    public static SWLog tag(String tag) {
        return new SWLog(tag);
    }

    public static void i(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public void w(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void w(Throwable t, String msg) {
        Log.w(tag, String.valueOf(msg), t);
    }
}

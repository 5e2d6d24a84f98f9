/*
 * Tests strings for emptiness without throwing on null.
 */
package com.kdweibo.android.util;

/** Null-safe string checks. */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String s) {
        // trim drops only characters up to U+0020, so a string holding just a no-break space is
        // not blank.
        return s == null || s.trim().length() == 0;
    }
}

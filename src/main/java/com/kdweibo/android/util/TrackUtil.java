/*
 * Writes tracking events as info log lines through LogSdk.
 */
package com.kdweibo.android.util;

import com.galvonex.logsdk.LogSdk;

import java.util.Arrays;

/** Usage tracking: each event with its parameters goes to the log under the tag "track". */
public final class TrackUtil {

    private TrackUtil() {
    }

    public static void trackEvent(String eventId, Object... params) {
        // trackEvent("open", "a", 1) logs "open [a, 1]"; with no params it logs just "open".
        LogSdk.i("track", params.length == 0 ? eventId : eventId + " " + Arrays.toString(params));
    }
}

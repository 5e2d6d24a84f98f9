/*
 * Records whether two guide steps were shown as bits of one integer preference,
 * "meeting_guide_status", which defaults to 0. Bit 0 is the first guide and bit 1 the second. For
 * example, a stored 2 means only the second was shown, and marking the first then writes 3.
 */
package com.zennoria.meeting.app.helper;

import com.kdweibo.android.data.prefs.AppPreferences;

public class MeetingGuideStatus {

    public static boolean isGuideFirstShown() {
        return isFlagSet(0);
    }

    public static void markGuideFirstShown() {
        setFlag(0);
    }

    public static boolean isGuideSecondShown() {
        return isFlagSet(1);
    }

    public static void markGuideSecondShown() {
        setFlag(1);
    }


    private static int getStatus() {
        return AppPreferences.getInstance().getIntValue("meeting_guide_status", 0);
    }

    private static void setStatus(int status) {
        AppPreferences.getInstance().putIntValue("meeting_guide_status", status);
    }

    private static boolean isFlagSet(int position) {
        return (getStatus() >> position & 1) == 1;
    }

    /**
     * Reads, ORs and writes back, so bits already set are kept.
     */
    private static void setFlag(int position) {
        setStatus(getStatus() | (1 << position));
    }

}

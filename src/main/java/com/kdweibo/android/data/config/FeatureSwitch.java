/*
 * Reads feature flags from AppPreferences, and a flag never written there reads as false.
 */
package com.kdweibo.android.data.config;

import com.kdweibo.android.data.prefs.AppPreferences;

/** Feature switches, kept in the app preferences. */
public final class FeatureSwitch {

    /**
     * Holds only static lookups, so it is never instantiated.
     */
    private FeatureSwitch() {
    }

    /** Whether the contacts tab shows colleagues in the personal-space form; off unless set. */
    public static boolean isPersonalSpaceEnabled() {
        return AppPreferences.getInstance().getBooleanValue("feature_personal_space", false);
    }
}

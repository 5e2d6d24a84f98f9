/*
 * Reads device-wide string values from private SharedPreferences through the application context.
 */
package com.kingdee.emp.common.prefs;

import android.content.Context;

import com.kdweibo.android.config.KdweiboApplication;

/** Device-wide values that outlive an account (SharedPreferences "global_config"). */
public final class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    /** The value of {@code key}, "" when none. */
    public String getString(String key) {
        // The framework caches the preferences file, so repeated calls are cheap. A missing key
        // gives "", so an empty value and no value look the same.
        return KdweiboApplication.getContext().getSharedPreferences("global_config", Context.MODE_PRIVATE)
                .getString(key, "");
    }
}

/*
 * Reads feature switches from the app-private preferences store named feature_configs, looking
 * that store up through the application context on every call; the singleton itself keeps no
 * state.
 */
package com.galvonex.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.kdweibo.android.config.KdweiboApplication;

/** The company's feature switches as kept on the device (SharedPreferences "feature_configs"). */
public final class FeatureConfigsManager {

    private static final FeatureConfigsManager INSTANCE = new FeatureConfigsManager();

    private FeatureConfigsManager() {
    }

    public static FeatureConfigsManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return KdweiboApplication.getContext().getSharedPreferences("feature_configs", Context.MODE_PRIVATE);
    }

    /**
     * A key that was never written yields defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}

/*
 * A process-wide singleton that reads and writes typed values in one private SharedPreferences
 * file, fetched through the application context on every call. Reads return the given default when
 * the key is absent. Writes use apply, so later reads see the value at once while the disk write
 * happens in the background.
 */
package com.kdweibo.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.kdweibo.android.config.KdweiboApplication;

/** App-wide settings kept on the device (SharedPreferences "app_preferences"). */
public final class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return KdweiboApplication.getContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException.
     */
    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}

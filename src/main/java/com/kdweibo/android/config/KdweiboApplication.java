/*
 * Caches the application context statically in onCreate. getContext returns null before that runs,
 * for instance while a ContentProvider is being created.
 */
package com.kdweibo.android.config;

import android.app.Application;
import android.content.Context;

/** The app's Application: keeps the application context for the code that has none at hand. */
public class KdweiboApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

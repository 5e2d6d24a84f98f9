/*
 * Constants-only holder that cannot be instantiated; its key identifies the app to the server.
 */
package com.kdweibo.android.config;

/** The app's fixed settings. */
public final class AppConfig {

    /** The key this app presents to the server's open API. */
    public static final String APP_KEY = "yzj_android";

    private AppConfig() {
    }
}

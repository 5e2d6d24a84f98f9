/*
 * Both getters return the same KdweiboApplication context, so library code can reach it without
 * naming that class.
 */
package com.galvonex.base;

import android.content.Context;

import com.kdweibo.android.config.KdweiboApplication;

/** The application context for library-level code; hands on to {@link KdweiboApplication}. */
public final class AppContext {

    private AppContext() {
    }

    public static Context getContext() {
        return KdweiboApplication.getContext();
    }

    public static Context get() {
        return getContext();
    }
}

/*
 * Returns the process-wide context cast to Application; the cast holds only while that context is
 * the Application object itself and not a wrapper.
 */
package com.galvonex.foundation;

import android.app.Application;

import com.kdweibo.android.config.KdweiboApplication;

/** The foundation layer's view of the running app; hands on to {@link KdweiboApplication}. */
public final class YzjFoundationEnv {

    private YzjFoundationEnv() {
    }

    public static Application getApp() {
        return (Application) KdweiboApplication.getContext();
    }
}

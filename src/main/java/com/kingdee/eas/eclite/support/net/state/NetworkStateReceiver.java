/*
 * Turns every system connectivity broadcast into an app-private ACTION_NET_STATE broadcast. That
 * broadcast carries no extras, so listeners read the actual state themselves through
 * isNetworkAvailable.
 */
package com.kingdee.eas.eclite.support.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kdweibo.android.config.KdweiboApplication;

/**
 * Hears the system's connectivity changes and passes them on inside the app as
 * "com.kingdee.xt.net_state"; isNetworkAvailable tells the current state.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public static final String ACTION_NET_STATE = "com.kingdee.xt.net_state";

    @Override
    public void onReceive(Context context, Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(ACTION_NET_STATE).setPackage(context.getPackageName()));
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) KdweiboApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Answers synchronously with the app id, a fixed platform name, the OS release string and whether
 * the network is available at call time.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.app;

import android.app.Activity;
import android.os.Build;

import com.kingdee.eas.eclite.support.net.state.NetworkStateReceiver;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;

import org.json.JSONException;
import org.json.JSONObject;

/** Where the page runs: {"appId", "platform", "osVersion", "network"}. */
public class AppEnvOperation extends ListenerOperation<AppIdProvider> {

    public AppEnvOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<AppIdProvider> getListenerType() {
        return AppIdProvider.class;
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider provider) {
        try {
            // Example: on Android 10 with a connection the answer is {"appId": "a1", "platform":
            // "android", "osVersion": "10", "network": true}. network is a boolean read on each
            // call.
            resp.setData(new JSONObject().put("appId", provider.getAppId()).put("platform", "android")
                    .put("osVersion", Build.VERSION.RELEASE).put("network", NetworkStateReceiver.isNetworkAvailable()));
        } catch (JSONException ignored) {
            // fixed keys
        }
    }
}

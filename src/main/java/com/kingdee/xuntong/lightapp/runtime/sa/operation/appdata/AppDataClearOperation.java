/*
 * Empties the app's own preference file through AppDataOperation.store. Other apps' files are
 * separate and stay untouched.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata;

import android.app.Activity;

import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;

/** Removes all of the app's values. */
public class AppDataClearOperation extends AppDataOperation {

    public AppDataClearOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider provider) {
        // apply updates the in-memory store at once and writes to disk in the background, so a
        // following get already sees the empty store.
        store(activity, provider).edit().clear().apply();
    }
}

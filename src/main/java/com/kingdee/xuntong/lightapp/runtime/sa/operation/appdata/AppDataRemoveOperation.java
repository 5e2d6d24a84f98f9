/*
 * Deletes one key from the app's store. Removing a key that is not there changes nothing and still
 * succeeds.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata;

import android.app.Activity;

import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;

/** {"key"} removes that value. */
public class AppDataRemoveOperation extends AppDataOperation {

    public AppDataRemoveOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider provider) {
        String key = key(req, resp);
        if (key != null) {
            // Skipped when key has already failed the response. apply writes to disk in the
            // background.
            store(activity, provider).edit().remove(key).apply();
        }
    }
}

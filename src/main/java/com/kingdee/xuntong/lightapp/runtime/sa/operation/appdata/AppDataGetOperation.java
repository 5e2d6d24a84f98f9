/*
 * Reads one string by key from the app's store. A missing or empty key fails the response through
 * AppDataOperation.key and sets no data.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata;

import android.app.Activity;

import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** {"key"} answers {"key", "value"}; the value is null when nothing is stored. */
public class AppDataGetOperation extends AppDataOperation {

    public AppDataGetOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider provider) {
        String key = key(req, resp);
        if (key != null) {
            try {
                // getString with a null default returns null for a missing key. The only writer
                // here, AppDataSetOperation, stores strings, so getString matches what is stored.
                resp.setData(new JSONObject().put("key", key).put("value", store(activity, provider).getString(key, null)));
            } catch (JSONException ignored) {
                // string values
            }
        }
    }
}

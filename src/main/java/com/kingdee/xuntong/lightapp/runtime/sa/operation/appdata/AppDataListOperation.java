/*
 * Returns the app's whole store at once. An empty store answers {"data": {}}.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata;

import android.app.Activity;

import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers all of the app's values: {"data": {key: value...}}. */
public class AppDataListOperation extends AppDataOperation {

    public AppDataListOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider provider) {
        try {
            // getAll returns every stored key. Since AppDataSetOperation writes only strings, each
            // value is a JSON string, e.g. {"data": {"k": "v"}}.
            resp.setData(new JSONObject().put("data", new JSONObject(store(activity, provider).getAll())));
        } catch (JSONException ignored) {
            // string values
        }
    }
}

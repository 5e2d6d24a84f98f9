/*
 * Base class for the app-data operations. Each subclass reads or writes a preference file named
 * after the provider's app id, and those that need a key get it through key.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.hszy.yzj.R;
import com.kdweibo.android.util.ResourceUtils;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;

/** A light app's own key-value store on the device, one per app id. */
abstract class AppDataOperation extends ListenerOperation<AppIdProvider> {

    AppDataOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<AppIdProvider> getListenerType() {
        return AppIdProvider.class;
    }

    static SharedPreferences store(Context context, AppIdProvider provider) {
        // Example: app id "a1" maps to the private file "lightapp_data_a1", so two apps with
        // different ids never share values.
        return context.getSharedPreferences("lightapp_data_" + provider.getAppId(), Context.MODE_PRIVATE);
    }

    /** The "key" param, or null after failing the response when there is none. */
    static String key(BridgeRequest req, BridgeResponse resp) {
        // Null params and a missing key both end as "", because optString returns "" for an absent
        // key. {"key": ""} fails the same way.
        String key = req.getParams() == null ? "" : req.getParams().optString("key");
        if (key.isEmpty()) {
            resp.fail(ResourceUtils.getString(R.string.analyse_params_error));
            return null;
        }
        return key;
    }
}

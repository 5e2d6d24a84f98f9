/*
 * Answers synchronously with the provider's app id and a watermark flag read from the feature
 * config. No request params are read.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.app;

import android.app.Activity;

import com.galvonex.config.FeatureConfigsManager;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;

import org.json.JSONException;
import org.json.JSONObject;

/** The container's settings for the page's app: {"appId", "waterMark"}. */
public class AppConfigOperation extends ListenerOperation<AppIdProvider> {

    public AppConfigOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<AppIdProvider> getListenerType() {
        return AppIdProvider.class;
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider provider) {
        try {
            // The flag is the feature config's "lightAppWaterMarkEnable" entry, with false passed
            // as the default. It is read on every call, so a changed config shows on the next
            // request.
            resp.setData(new JSONObject().put("appId", provider.getAppId())
                    .put("waterMark", FeatureConfigsManager.getInstance().getBoolean("lightAppWaterMarkEnable", false)));
        } catch (JSONException ignored) {
            // fixed keys
        }
    }
}

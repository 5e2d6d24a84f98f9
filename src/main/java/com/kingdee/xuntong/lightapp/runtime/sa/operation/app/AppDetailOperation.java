/*
 * Looks up the provider's app id in the common app list and answers that app's name, URL and logo
 * next to the id.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.app;

import android.app.Activity;
import android.text.TextUtils;

import com.galvonex.domain.CommonAppBean;
import com.galvonex.portal.CommonAppManager;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;

import org.json.JSONException;
import org.json.JSONObject;

/** The page's app as the workbench knows it: {"appId", "appName", "appUrl", "logoUrl"}; just the id when unknown. */
public class AppDetailOperation extends ListenerOperation<AppIdProvider> {

    public AppDetailOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<AppIdProvider> getListenerType() {
        return AppIdProvider.class;
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider provider) {
        String appId = provider.getAppId();
        try {
            JSONObject data = new JSONObject().put("appId", appId);
            // The whole list is walked without stopping. If the id appears twice, the later
            // entry's values replace the earlier ones.
            for (CommonAppBean app : CommonAppManager.INSTANCE.getCommonApps()) {
                // TextUtils.equals treats two nulls as equal, so a null app id matches an app
                // whose id is null.
                if (TextUtils.equals(appId, app.getAppId())) {
                    // putOpt leaves a key out when its value is null, so an app without a logo
                    // answers no "logoUrl".
                    data.putOpt("appName", app.getAppName()).putOpt("appUrl", app.getAppUrl()).putOpt("logoUrl", app.getLogoUrl());
                }
            }
            resp.setData(data);
        } catch (JSONException ignored) {
            // fixed keys
        }
    }
}

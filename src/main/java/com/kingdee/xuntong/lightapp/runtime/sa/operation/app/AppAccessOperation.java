/*
 * Sends a LightAppAccessReq for the provider's app id and answers the page from the network
 * callbacks. The response is therefore finished after handleRequest has returned.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.app;

import android.app.Activity;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.LightAppAccessReq;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server for a new access ticket for the page's app ({"url"} optional); answers {"url"}. */
public class AppAccessOperation extends ListenerOperation<AppIdProvider> {

    public AppAccessOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<AppIdProvider> getListenerType() {
        return AppIdProvider.class;
    }

    @Override
    public void handleRequest(BridgeRequest req, final BridgeResponse resp, AppIdProvider provider) {
        // Marked async before the request goes out, because the data is set and sent later from
        // onSuccess or onFail, and each of those calls send itself.
        resp.setAsync(true);
        LightAppAccessReq access = new LightAppAccessReq(new Response.Listener<LightAppAccessReq.LightAppAccessParam>() {
            @Override
            protected void onSuccess(LightAppAccessReq.LightAppAccessParam result) {
                try {
                    resp.setData(new JSONObject().put("url", result.getUrl()));
                } catch (JSONException ignored) {
                    // a string under a fixed key
                }
                resp.send();
            }

            @Override
            protected void onFail(NetworkException exception) {
                // The failure text is the network exception's message, and send is still needed to
                // deliver it.
                resp.fail(exception.getErrorMessage());
                resp.send();
            }
        });
        access.setAppid(provider.getAppId());
        // The URL param is set only when the page sends that key. optString turns a non-string
        // value into its text.
        if (req.getParams() != null && req.getParams().has("url")) {
            access.setUrlParam(req.getParams().optString("url"));
        }
        NetManager.getInstance().sendRequest(access);
    }
}

/*
 * Maps the page's "type" to one of two bus events. Anything else, including null params or a
 * workBenchLine notice without "line", fails the response with the params error.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.biz;

import android.app.Activity;

import com.hszy.yzj.R;
import com.kdweibo.android.util.BusProvider;
import com.kdweibo.android.util.ResourceUtils;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.data.WorkBenchTwoLineEvent;

import org.json.JSONObject;

/**
 * Business notices from the page to the app, posted on the bus:
 * {"type": "cloudWorkUpdate", "data": {...}} or {"type": "workBenchLine", "line": 1|2}.
 */
public class BizOperation extends ListenerOperation<AppIdProvider> {

    public BizOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<AppIdProvider> getListenerType() {
        return AppIdProvider.class;
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, AppIdProvider listener) {
        JSONObject params = req.getParams();
        String type = params == null ? "" : params.optString("type");
        if ("cloudWorkUpdate".equals(type)) {
            // params cannot be null here, since null params give type "" and miss this branch.
            // Missing data is posted as an empty object, so subscribers always get one.
            JSONObject data = params.optJSONObject("data");
            BusProvider.getInstance().post(new CloudWorkUpdateEvent(data != null ? data : new JSONObject()));
        } else if ("workBenchLine".equals(type) && params.has("line")) {
            BusProvider.getInstance().post(new WorkBenchTwoLineEvent(params.optInt("line")));
        } else {
            // No event is posted on this path.
            resp.fail(ResourceUtils.getString(R.string.analyse_params_error));
        }
    }
}

/*
 * Turns the page's "steps" into a call on the NavigationHandler and reports whether anything was
 * done.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import android.app.Activity;

import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.NavigationHandler;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves through the page history: {"steps": n} goes n steps (negative is back), 0 reloads; no
 * steps is one step back. Answers {"moved": true|false}.
 */
public class HistoryNavigationOperation extends ListenerOperation<NavigationHandler> {

    public HistoryNavigationOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<NavigationHandler> getListenerType() {
        return NavigationHandler.class;
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, NavigationHandler navigation) {
        boolean moved = true;
        JSONObject params = req.getParams();
        // With no params or no "steps" the answer is always moved true, without asking whether
        // going back is possible.
        if (params == null || !params.has("steps")) {
            navigation.goBack();
        } else {
            // optInt gives 0 for a non-number, so {"steps": "x"} reloads just like {"steps": 0}.
            int steps = params.optInt("steps");
            if (steps == 0) {
                navigation.reload();
            } else if (navigation.canGoBackOrForward(steps)) {
                navigation.goBackOrForward(steps);
            } else {
                moved = false;
            }
        }
        try {
            resp.setData(new JSONObject().put("moved", moved));
        } catch (JSONException ignored) {
            // a boolean under a fixed key
        }
    }
}

package com.kingdee.xuntong.lightapp.runtime.sa.bridge;

import org.json.JSONObject;

/**
 * One call from the page: the operation name, its parameters (null when the page sent none or
 * sent something that is not a JSON object) and the id the answer goes back under.
 */
public class BridgeRequest {
    private final String name;
    private final JSONObject params;
    private final String callbackId;

    public BridgeRequest(String name, JSONObject params, String callbackId) {
        this.name = name;
        this.params = params;
        this.callbackId = callbackId;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getCallbackId() {
        return callbackId;
    }
}

/*
 * An immutable value that the bridge hands to an operation, holding the operation name and its
 * parsed parameters.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.bridge;

import org.json.JSONObject;

/**
 * One call from the page: the operation name and its parameters (null when the page sent none or
 * sent something that is not a JSON object).
 */
public class BridgeRequest {
    private final String name;
    private final JSONObject params;

    public BridgeRequest(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    /**
     * Callers must handle null, since a missing or malformed params string yields no object.
     */
    public JSONObject getParams() {
        return params;
    }
}

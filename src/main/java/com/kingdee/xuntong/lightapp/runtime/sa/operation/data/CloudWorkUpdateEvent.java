/*
 * Carries the page's "data" object from BizOperation to bus subscribers as that same object. It is
 * never null when BizOperation posts it.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.data;

import org.json.JSONObject;

/** A page tells the workbench that some of its data changed, e.g. {"name": "myapp"} for the app list. */
public class CloudWorkUpdateEvent {
    private final JSONObject jsonObject;

    public CloudWorkUpdateEvent(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}

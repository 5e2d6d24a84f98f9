/*
 * Collects the outcome of one call and turns it into the JSON object the page receives. The bridge
 * creates it with the page's callback id and a sender, and the operation fills in success, error
 * and data. send marks the response as sent before passing it to the sender.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one page call. It succeeds unless the operation says otherwise. An operation that
 * answers later sets async and calls send() itself; the bridge sends all others when the
 * operation returns. Only the first send reaches the page.
 */
public class BridgeResponse {

    interface Sender {
        void send(BridgeResponse response);
    }

    private final String callbackId;
    private final Sender sender;
    private boolean success = true;
    private String error;
    private JSONObject data;
    private boolean async;
    /**
     * Set on the first send; any later send does nothing, so a late async answer never reaches the
     * page twice.
     */
    private boolean sent;

    BridgeResponse(String callbackId, Sender sender) {
        this.callbackId = callbackId;
        this.sender = sender;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /** Shorthand for a failed answer with its message. */
    public void fail(String error) {
        this.success = false;
        this.error = error;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void send() {
        if (sent) {
            return;
        }
        // The flag is set before the sender runs, so a send re-entered from the sender returns at
        // once.
        sent = true;
        sender.send(this);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("callbackId", callbackId);
            json.put("success", success);
            // putOpt skips null values, so a missing error or data leaves its key out instead of
            // writing null.
            json.putOpt("error", error);
            json.putOpt("data", data);
        } catch (JSONException ignored) {
            // keys are non-null, values are JSON types
        }
        return json;
    }
}

/*
 * Subclasses name their provider type and receive the provider already cast to it. invoke is the
 * single entry point, so the cast lives in one place.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;

/**
 * An operation the page calls by name. The bridge makes one per call with the hosting activity and
 * hands it the provider registered with its class, typed as getListenerType().
 */
public abstract class ListenerOperation<L> {

    protected final Activity activity;

    public ListenerOperation(Activity activity, Object... args) {
        this.activity = activity;
    }

    public abstract Class<L> getListenerType();

    public abstract void handleRequest(BridgeRequest req, BridgeResponse resp, L listener);

    public final void invoke(BridgeRequest req, BridgeResponse resp, Object provider) {
        // Class.cast throws ClassCastException when the provider is another type, and passes null
        // through unchanged.
        handleRequest(req, resp, getListenerType().cast(provider));
    }
}

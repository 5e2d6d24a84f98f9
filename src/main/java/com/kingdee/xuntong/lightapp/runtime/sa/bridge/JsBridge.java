/*
 * Connects a WebView's JavaScript to native operations. call arrives on the web view's JavaScript
 * thread and is posted to the main looper. There handle parses the params and either answers a
 * built-in name or builds a fresh instance of the registered operation class, which fills a
 * BridgeResponse. Answers and events both leave through evaluate, whose script calls the page's
 * receiver only if it is defined. After destroy, nothing more is evaluated and the page loses the
 * interface.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdSource;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.HybridCallback;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.NavigationHandler;
import com.kingdee.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.state.AppStateManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's way into native code. The page calls
 * {@code window.LightAppBridge.call(name, paramsJson, callbackId)}; the answer comes back as
 * {@code LightAppJSBridge.onMessage({callbackId, success, error, data})} and container events as
 * {@code LightAppJSBridge.onEvent(name, data)}.
 * <p>
 * An operation's name is its class name without "Operation", starting in lower case
 * (ConfigPortalOperation is "configPortal"). Besides the registered operations the bridge answers
 * "appState", "hybridVersion" and "checkHybridUpdate" from the callbacks it is given.
 */
public class JsBridge {

    /**
     * The name under which the page sees this object; destroy removes it again.
     */
    public static final String JS_INTERFACE = "LightAppBridge";
    /**
     * The && guard turns the script into a no-op when the page has not defined LightAppJSBridge
     * yet, instead of throwing a ReferenceError.
     */
    private static final String JS_RECEIVER = "window.LightAppJSBridge && LightAppJSBridge.";

    private final Activity activity;
    private final WebView webView;
    /**
     * Every call is handled here, so operations and their synchronous sends run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both maps are keyed by the operation name and written together by register, so a name is in
     * one exactly when it is in the other, even if the provider is null.
     */
    private final Map<String, Class<?>> operations = new HashMap<>();
    private final Map<String, Object> providers = new HashMap<>();
    /**
     * One sender shared by every response; it turns each answer into an onMessage call.
     */
    private final BridgeResponse.Sender sender = new BridgeResponse.Sender() {
        @Override
        public void send(BridgeResponse response) {
            evaluate("onMessage(" + response.toJson() + ")");
        }
    };

    private AppStateManager appState;
    private AppIdSource appIdSource;
    private HybridCallback hybridCallback;
    /**
     * Read by evaluate; only destroy sets it, and nothing clears it.
     */
    private boolean destroyed;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The @JavascriptInterface methods become callable from the page's script as
        // LightAppBridge.call.
        webView.addJavascriptInterface(this, JS_INTERFACE);
    }

    /**
     * Stores the callbacks that the built-in names read. Until this is called, those answers fall
     * back to no appId, active false and version -1.
     */
    public JsBridge setCallbacks(NavigationHandler navigation, AppStateManager appState, AppIdSource appIdSource,
                                 HybridCallback hybridCallback) {
        this.appState = appState;
        this.appIdSource = appIdSource;
        this.hybridCallback = hybridCallback;
        return this;
    }

    /**
     * A second class with the same derived name replaces the first one, together with its
     * provider.
     */
    public JsBridge register(Class<?> operation, Object provider) {
        String name = operationName(operation);
        operations.put(name, operation);
        providers.put(name, provider);
        return this;
    }

    /**
     * ConfigPortalOperation loses its suffix to become ConfigPortal, then its first letter is
     * lowered to give configPortal. A class without the suffix keeps its name, so Foo gives foo.
     * The remaining name must not be empty, or charAt(0) throws.
     */
    static String operationName(Class<?> operation) {
        String name = operation.getSimpleName();
        if (name.endsWith("Operation")) {
            name = name.substring(0, name.length() - "Operation".length());
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** Called by the page's JavaScript on the bridge thread; the call is handled on the main thread. */
    @JavascriptInterface
    public void call(final String name, final String params, final String callbackId) {
        // Posting frees the JavaScript thread and runs each call on the main thread in arrival
        // order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handle(name, params, callbackId);
            }
        });
    }

    private void handle(String name, String params, String callbackId) {
        JSONObject json = null;
        try {
            // A null string leaves json null, and so does text that is not a JSON object, such as
            // an array.
            json = params == null ? null : new JSONObject(params);
        } catch (JSONException e) {
            // not an object: the operation sees no params
        }
        BridgeRequest req = new BridgeRequest(name, json);
        // Each call gets a new response bound to its own callback id, which is how the page
        // matches answers to calls.
        BridgeResponse resp = new BridgeResponse(callbackId, sender);
        try {
            // Built-in names win, so an operation registered under appState, hybridVersion or
            // checkHybridUpdate is never reached.
            if (!answerBuiltIn(req, resp)) {
                Class<?> operation = operations.get(name);
                if (operation == null) {
                    resp.fail("no such operation: " + name);
                } else {
                    // Each call builds a new operation with an empty Object[]. The class needs a
                    // public (Activity, Object[]) constructor and must be a ListenerOperation;
                    // otherwise the exception lands in the catch below.
                    ListenerOperation<?> op = (ListenerOperation<?>) operation
                            .getConstructor(Activity.class, Object[].class).newInstance(activity, new Object[0]);
                    // The provider registered under this name is passed along and may be null.
                    op.invoke(req, resp, providers.get(name));
                }
            }
        } catch (Exception e) {
            // Clearing async makes this failure go out even if the operation had marked itself
            // async. If the operation had already sent, send drops this second answer.
            resp.setAsync(false);
            // Reflection wraps the constructor's or operation's own exception, so its cause is
            // reported, as the exception's class name and message.
            resp.fail(String.valueOf(e.getCause() != null ? e.getCause() : e));
        }
        // An async operation must call send itself later, or the page never gets an answer for
        // this callback id.
        if (!resp.isAsync()) {
            resp.send();
        }
    }

    /**
     * Returns true for a built-in name so that handle skips the registry.
     */
    private boolean answerBuiltIn(BridgeRequest req, BridgeResponse resp) throws JSONException {
        switch (req.getName()) {
            case "appState":
                // put with a null value removes the key, so without an id source, or without an id
                // from it, the page gets no appId field at all.
                resp.setData(new JSONObject()
                        .put("appId", appIdSource != null ? appIdSource.getAppId() : null)
                        .put("active", appState != null && appState.isActive()));
                return true;
            case "hybridVersion":
                // -1 is reported when there is no hybrid callback, the same value as an unknown
                // version.
                resp.setData(new JSONObject().put("version", hybridCallback != null ? hybridCallback.getHybridVersion() : -1));
                return true;
            case "checkHybridUpdate":
                // The check is started, and the call is answered at once with success and no data.
                if (hybridCallback != null) {
                    hybridCallback.checkHybridUpdate();
                }
                return true;
            default:
                return false;
        }
    }

    public void onEvent(JsEvent event, Object data) {
        // A JSONObject passes through as it is and null becomes JavaScript null. Any other object
        // is serialised by Gson, so a map from a to 1 becomes {"a":1}.
        String json = data == null ? "null" : data instanceof JSONObject ? data.toString() : new Gson().toJson(data);
        // quote escapes the event name into a quoted string literal.
        evaluate("onEvent(" + JSONObject.quote(event.getEventName()) + "," + json + ")");
    }

    /** A broadcast the container does not handle itself reaches the page with its action and extras. */
    public void onBroadcast(Context context, Intent intent) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", intent.getAction());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // An extra named action overwrites the action put above. Values that wrap
                    // cannot convert become null, and put then drops them.
                    json.put(key, JSONObject.wrap(extras.get(key)));
                }
            }
        } catch (JSONException ignored) {
            // keys are non-null
        }
        onEvent(JsEvent.BROADCAST, json);
    }

    private void evaluate(String call) {
        if (!destroyed) {
            // WebView calls must run on the UI thread, so onEvent and any later async send must
            // also be called from the main thread.
            webView.evaluateJavascript(JS_RECEIVER + call, null);
        }
    }

    public void destroy() {
        // The flag is set first, so every later answer or event, including a pending async send,
        // is dropped rather than evaluated.
        destroyed = true;
        webView.removeJavascriptInterface(JS_INTERFACE);
    }
}

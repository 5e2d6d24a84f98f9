/*
 * Names each container-to-page event by the string that JsBridge.onEvent passes as the first
 * argument to the page's onEvent.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.common;

/** Events the container sends to the page, under the name the page listens for. */
public enum JsEvent {
    APPEAR("appear"),
    DISAPPEAR("disappear"),
    KEYBOARD_CHANGE("keyboardChange"),
    NETWORK_AVAILABLE("networkAvailable"),
    NETWORK_DIS_AVAILABLE("networkDisAvailable"),
    BROADCAST("broadcast");

    /**
     * Pages match on this spelling, so a constant can be renamed freely but changing its string
     * changes what listeners receive.
     */
    private final String eventName;

    JsEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}

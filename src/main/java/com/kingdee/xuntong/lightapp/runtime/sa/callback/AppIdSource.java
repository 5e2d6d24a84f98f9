/*
 * Lets JsBridge answer appState with the id of the page's light app.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.callback;

/** Gives the bridge itself the id of the light app the page belongs to. */
public interface AppIdSource {
    String getAppId();
}

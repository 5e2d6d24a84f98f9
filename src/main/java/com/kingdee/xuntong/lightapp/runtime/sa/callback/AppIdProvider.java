/*
 * Lets an operation ask which light app its page belongs to.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.callback;

/** Gives the operations the id of the light app the page belongs to. */
public interface AppIdProvider {
    String getAppId();
}

/*
 * Lets the container's web view be moved back by a number of steps, or reloaded.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.callback;

/** The web view's history, as the page may move through it. */
public interface NavigationHandler {
    void goBack();

    boolean canGoBackOrForward(int steps);

    void goBackOrForward(int steps);

    void reload();
}

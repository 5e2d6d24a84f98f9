/*
 * Implemented by the container so the built-in hybridVersion and checkHybridUpdate calls can be
 * answered.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.callback;

/** The page's view of its hybrid package: its version (-1 when unknown) and an update check. */
public interface HybridCallback {
    void checkHybridUpdate();

    int getHybridVersion();
}

/*
 * Holds the callback type of the floating-window permission check: a nested class with an empty
 * default, so callers override only onAlertResult.
 */
package com.galvonex.alert;

/**
 * Callbacks of the floating-window (system alert) permission check.
 */
public final class SystemAlertCallbacks {

    private SystemAlertCallbacks() {
    }

    /**
     * goAhead: the caller may go on; success: the app may draw over other apps.
     */
    public static class SimpleAlertCallback {
        public void onAlertResult(boolean goAhead, boolean success) {
        }
    }
}

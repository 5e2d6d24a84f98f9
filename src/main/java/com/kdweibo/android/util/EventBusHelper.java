/*
 * Static shortcut to the shared BusProvider's post, with the same main-thread delivery.
 */
package com.kdweibo.android.util;

/** Posts an event on the app's bus. */
public final class EventBusHelper {

    private EventBusHelper() {
    }

    public static void post(Object event) {
        BusProvider.getInstance().post(event);
    }
}

/*
 * Carries only an int type, set by the sender after construction.
 */
package com.kdweibo.android.event;

/** A typed notice on the app's bus (e.g. type 3: a light-app page was closed). */
public class BusEvent {

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}

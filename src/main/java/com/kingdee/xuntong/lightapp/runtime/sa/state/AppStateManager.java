/*
 * Starts active, so a page that asks before any setActive call is told it is in the foreground.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.state;

/** Whether the page is in the foreground; the page can ask for it through the bridge. */
public class AppStateManager {
    private boolean active = true;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}

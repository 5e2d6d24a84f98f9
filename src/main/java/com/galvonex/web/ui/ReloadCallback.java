/*
 * Single-method interface the web screen uses to load its page again.
 */
package com.galvonex.web.ui;

/** Loads the current page again (the close button asks for it after a failed load). */
public interface ReloadCallback {
    void reloadPage();
}

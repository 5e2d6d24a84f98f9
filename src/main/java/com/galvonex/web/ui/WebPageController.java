/*
 * Contract for a page loader: setup records the page, isPrepared tells whether setup ran, and the
 * other calls act on that page.
 */
package com.galvonex.web.ui;

/** Loads a light app's page: a normal one through an access ticket, or a hybrid package. */
public interface WebPageController {
    void setup(String appId, String url, String queryParams);

    boolean isPrepared();

    void reloadPage();

    void checkHybridUpdate();

    int getHybridVersion();
}

/*
 * Base for page handlers. It holds the web, title, progress and close controls passed to the
 * constructor, and records the app id, url and query params given to setup. Subclasses read these
 * protected fields when loading and supply isHybrid, which report uses to word its log line.
 */
package com.galvonex.web.ui;

import android.app.Activity;

import com.galvonex.web.log.WebLogger;
import com.galvonex.web.view.WebControl;

/** What both page handlers share: the controls they drive and the page set up for them. */
public abstract class WebPageHandler implements WebPageController {

    protected WebControl webControl;
    protected TitleBarController titleController;
    protected ProgressBarController progressController;
    protected CloseButtonHelper closeButtonHelper;

    protected String appId;
    protected String url;
    protected String queryParams;
    /**
     * False until setup first runs, then never reset.
     */
    private boolean prepared;

    public WebPageHandler(Activity activity, WebControl webControl, TitleBarController titleController,
                          ProgressBarController progressController, CloseButtonHelper closeButtonHelper) {
        this.webControl = webControl;
        this.titleController = titleController;
        this.progressController = progressController;
        this.closeButtonHelper = closeButtonHelper;
    }

    @Override
    public void setup(String appId, String url, String queryParams) {
        this.appId = appId;
        this.url = url;
        this.queryParams = queryParams;
        this.prepared = true;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    /** Logs the app page about to open. */
    protected void report() {
        // The wording follows the subclass's isHybrid, so the log names the load path that handler
        // takes.
        WebLogger.log("Open app " + appId + (isHybrid() ? " from its hybrid package" : " with a ticket"));
    }

    protected abstract boolean isHybrid();
}

/*
 * Serializable bundle of launch options for the web screen, built with WebParamsBuilder and sent
 * through an intent. Fields are set only through the builder and read through getters by the
 * screen's controllers. An empty or null app id is what WebActivity treats as a plain url page.
 */
package com.galvonex.web.ui;

import java.io.Serializable;

/** What the web screen opens: a light app by id, or a url, with its title and title bar form. */
public class WebParams implements Serializable {

    /** Title bar type: no title bar. */
    public static final int TITLE_BAR_NONE = 1;

    private String appId;
    private String title;
    private String url;
    /**
     * Defaults to 0, which is not TITLE_BAR_NONE, so the bar shows unless the builder sets this.
     */
    private int titleBarType;
    private boolean portalPage;
    /**
     * When true, back finishes the screen at once.
     */
    private boolean purchasePage;
    // no launcher sets these two yet: no query params, no close event
    private String queryParams;
    private boolean postCloseEvent;

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public int getTitleBarType() {
        return titleBarType;
    }

    public boolean isPurchasePage() {
        return purchasePage;
    }

    public boolean isPostCloseEvent() {
        return postCloseEvent;
    }

    @Override
    public String toString() {
        // Lists every field, including the two that no builder sets.
        return "WebParams{appId=" + appId + ", title=" + title + ", url=" + url + ", queryParams=" + queryParams
                + ", titleBarType=" + titleBarType + ", portalPage=" + portalPage + ", purchasePage=" + purchasePage
                + ", postCloseEvent=" + postCloseEvent + "}";
    }

    public static class WebParamsBuilder {
        /**
         * One instance per builder; every setter writes into it directly.
         */
        private final WebParams params = new WebParams();

        public WebParamsBuilder setAppId(String appId) {
            params.appId = appId;
            return this;
        }

        public WebParamsBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public WebParamsBuilder setUrl(String url) {
            params.url = url;
            return this;
        }

        public WebParamsBuilder setTitleBarType(int titleBarType) {
            params.titleBarType = titleBarType;
            return this;
        }

        public WebParamsBuilder setPortalPage(boolean portalPage) {
            params.portalPage = portalPage;
            return this;
        }

        public WebParamsBuilder setPurchasePage(boolean purchasePage) {
            params.purchasePage = purchasePage;
            return this;
        }

        public WebParams build() {
            // Returns the same object each time, so setters called after build still change what
            // was built.
            return params;
        }
    }
}

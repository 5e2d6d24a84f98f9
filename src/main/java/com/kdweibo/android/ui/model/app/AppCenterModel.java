/*
 * Builds app-centre page addresses by passing a path and a query to UrlUtils.getFullUrl.
 */
package com.kdweibo.android.ui.model.app;

import android.net.Uri;

import com.kdweibo.android.util.UrlUtils;
import com.kingdee.eas.eclite.model.PortalModel;

/** The app centre's pages. */
public final class AppCenterModel {

    private AppCenterModel() {
    }

    /** The app centre's page where the company buys the app. */
    public static String getPurchaseUrl(PortalModel model) {
        // Uri.encode escapes the app id, so characters such as & or spaces stay inside the appId
        // value.
        return UrlUtils.getFullUrl("/appcenter/purchase?appId=" + Uri.encode(model.getAppId()));
    }
}

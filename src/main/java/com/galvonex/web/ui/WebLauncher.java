/*
 * Static entry points that fill a WebParams.WebParamsBuilder from different mixes of app id,
 * title, url and flags, then pass it to WebActivity.start through openWithParams. The variants
 * only set fields. When the parameters reach WebHelper.reloadPage, a non-empty app id takes
 * precedence over the url, and the url is then used only as a fallback page.
 */
package com.galvonex.web.ui;

import android.content.Context;

import com.hszy.yzj.R;
import com.kdweibo.android.ui.model.app.AppCenterModel;
import com.kdweibo.android.util.ResourceUtils;
import com.kingdee.eas.eclite.model.PortalModel;
import com.kingdee.eas.eclite.model.XtMenu;

/**
 * 此类主要负责启动webActivity。
 */
public class WebLauncher {

    /**
     * 根据"应用Id"打开应用
     */
    public static void openAppById(Context context, String appId) {
        // With an app id and no url, the page address must come from the ticket response or the
        // hybrid package.
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setAppId(appId);

        openWithParams(context, params);
    }

    /**
     * 根据"应用Id"和"应用名称"打开应用
     */
    public static void openAppWithName(Context context, String appId, String appName) {
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setAppId(appId).setTitle(appName);

        openWithParams(context, params);
    }

    /**
     * 根据"应用Id"和"应用Url"打开应用
     */
    public static void openAppWithUrl(Context context, String appId, String url) {
        // For a normal app this url is used when the ticket response has no url, or loaded
        // directly when the ticket fails and the url starts with "http".
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setAppId(appId).setUrl(url);

        openWithParams(context, params);
    }

    /**
     * 根据"url地址"来打开界面
     */
    public static void openUrl(Context context, String url) {
        // With no app id, WebHelper loads this url directly without any ticket request.
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setUrl(url);

        openWithParams(context, params);
    }

    /**
     * 根据"url地址"和"title"来打开应用
     */
    public static void openUrlTitled(Context context, String url, String title) {
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setUrl(url).setTitle(title);

        openWithParams(context, params);
    }

    /**
     * 根据"应用的appId、应用的名称，应用的url"来打开应用
     *
     * @param context
     * @param appId   应用ID
     * @param appName 应用名称
     * @param url     应用的url
     */
    public static void openAppFull(Context context, String appId, String appName, String url) {
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setAppId(appId).setTitle(appName).setUrl(url);

        openWithParams(context, params);
    }

    /**
     * 服务中心的页面
     */
    public static void openServiceCenter(Context context) {
        // A fixed app id opened with a localised title string.
        openAppWithName(context, "10826", ResourceUtils.getString(R.string.fag_myself_ll_service_left_text));
    }

    /**
     * 根据"url","title"和"titleType"打开界面
     */
    public static void openUrlWithTitleAndType(Context context, String url, String title, int barType) {
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setUrl(url).setTitle(title).setTitleBarType(barType);

        openWithParams(context, params);
    }

    /**
     * 根据"PortalModel"打开对应应用
     */
    public static void openPortalModel(Context context, PortalModel model) {
        // The purchase url comes from the portal model, with a localised title and both the portal
        // and purchase flags set. No app id is given, so the url is loaded directly.
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setUrl(AppCenterModel.getPurchaseUrl(model))
                                                                            .setTitle(ResourceUtils.getString(R.string.buy_app)).setPortalPage(true)
                                                                            .setPurchasePage(true);

        openWithParams(context, params);
    }

    /**
     * 跟据"XtMenu"打开对应应用
     */
    public static void openMenu(Context context, XtMenu xtMenu) {
        // A menu entry may carry both an app id and a url; a non-empty app id decides how it
        // loads.
        WebParams.WebParamsBuilder params = new WebParams.WebParamsBuilder().setAppId(xtMenu.getAppid())
                                                                            .setTitle(xtMenu.getName()).setUrl(xtMenu.getUrl());

        openWithParams(context, params);
    }

    /**
     * 跟据"WebParamsBuilder"打开应用
     */
    public static void openWithParams(Context context, WebParams.WebParamsBuilder params) {
        // Every launcher method ends here, so a change to how the activity starts applies to all
        // of them.
        WebActivity.start(context, params);
    }
}

/*
 * Assembles the light-app web container around a SampleWebView and its WebControl. It builds the
 * title, progress and close-button helpers, registers JS bridge operations, a broadcast receiver
 * and a keyboard observer, and forwards activity lifecycle calls to the page. loadParams stores
 * the WebParams and calls reloadPage, which either loads an app by id or loads a plain url. For an
 * app id, a HybridDetector check picks a hybrid or normal page handler. JS operations read appId
 * and the page handler through inner adapters when they are called, so values set after
 * registration are still seen.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kdweibo.android.config.KdweiboApplication;
import com.kdweibo.android.event.BusEvent;
import com.kdweibo.android.ui.view.TitleBar;
import com.kdweibo.android.util.ActivityUtils;
import com.kdweibo.android.util.EventBusHelper;
import com.kdweibo.android.util.ScreenUtils;
import com.kingdee.eas.eclite.support.net.state.NetworkStateReceiver;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.AppIdSource;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.HybridCallback;
import com.kingdee.xuntong.lightapp.runtime.sa.callback.NavigationHandler;
import com.kingdee.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.kingdee.xuntong.lightapp.runtime.sa.model.KeyboardObserver;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.app.AppAccessOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.app.AppConfigOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.app.AppDetailOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.app.AppEnvOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata.AppDataClearOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata.AppDataGetOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata.AppDataListOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata.AppDataRemoveOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.appdata.AppDataSetOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.biz.BizOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.cloudoffice.HistoryNavigationOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.cloudoffice.NewDataReportOperation;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.data.KeyboardEventData;
import com.kingdee.xuntong.lightapp.runtime.sa.result.ActivityResultHandler;
import com.kingdee.xuntong.lightapp.runtime.sa.state.AppStateManager;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.portal.js.operation.ConfigPortalOperation;
import com.galvonex.portal.js.operation.PortalConfigRelay;
import com.galvonex.web.log.WebLogger;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.WebControl;
import com.galvonex.web.view.WebViewControl;

/**
 * 此类主要负责管理轻应用容器所需组件的初始化及生命周期的回调分发
 */
public class WebHelper implements ActivityResultHandler, ReloadCallback {
    private static final String TAG = "WebHelper";

    private Activity activity;
    private SampleWebView webView;
    /**
     * Optional; KeyboardListener forwards keyboard events to it after sending them to the page.
     */
    private KeyboardObserver.Listener externalKeyboardListener;

    private TitleBarController titleBarHelper;
    private ProgressBarController progressHelper;
    private CloseButtonHelper closeButtonHelper;
    /**
     * Null until the first detector callback; later reloads reuse it while it reports itself
     * prepared.
     */
    private WebPageController pageHandler;

    private HybridDetector hybridDetector = new HybridDetector();

    /**
     * One report object shared with NewDataReportOperation through DataReportProvider.
     */
    private NewDataReportOperation.NewDataReport dataReport = new NewDataReportOperation.NewDataReport();
    /**
     * Handed to the JS bridge as a callback; pause and destroy mark it inactive, and resume marks
     * it active (except the first resume).
     */
    private AppStateManager appStateManager = new AppStateManager();

    /**
     * Read at call time by AppIdSupplier and AppIdHolder, so operations registered in the
     * constructor see the id set later by loadParams.
     */
    private String appId;

    /**
     * Registered in the constructor through init and unregistered in destroy, so destroy must run
     * exactly once for each instance.
     */
    private BroadcastReceiver receiver = new LightAppBroadcastReceiver();

    // 首次 resume 不派发 APPEAR 事件
    private boolean skipResume = true;
    /**
     * Controls whether the share, share-cancel and finish actions are added to the receiver's
     * filter.
     */
    private boolean enableShare;
    /**
     * Null until loadParams; reloadPage does nothing while it is null.
     */
    private WebParams params;

    private WebControl webControl;
    private WebViewControl webViewControl;

    public WebHelper(Activity activity, SampleWebView webView, boolean enableShare, Boolean isNativeFooter) {
        this.activity = activity;
        this.enableShare = enableShare;
        this.webView = webView;
        webView.setNativeFooter(isNativeFooter);
        this.webControl = webView.getWebControl();
        this.webViewControl = webControl.getWebViewControl();

        titleBarHelper = new TitleBarController(activity, webControl);
        progressHelper = new ProgressBarController(activity, webControl);
        // Passing this as the ReloadCallback means a tap on the close button reruns reloadPage.
        closeButtonHelper = new CloseButtonHelper(this);

        WebLogger.log("WebHelper is created,and x5 is " + webView.isX5());

        init();
    }

    private void init() {
        registerOperations();
        registerReceivers();

        KeyboardObserver.getInstance().register(activity.getWindow().getDecorView(), new KeyboardListener());
    }

    public void setAppId(String appId) {
        this.appId = appId;
        webControl.setAppId(appId);
    }

    public void bindProgressBar(ProgressBar progressBar) {
        progressHelper.attachProgressBar(progressBar);
    }

    public void bindTitleBar(RelativeLayout titleBarLayout, ViewGroup title, TitleBar titleBar) {
        titleBarHelper.bindTitleBar(titleBarLayout, title, titleBar);
    }

    public void setKeyboardListener(KeyboardObserver.Listener listener) {
        this.externalKeyboardListener = listener;
    }

    public void loadParams(WebParams params) {
        this.params = params;
        WebLogger.log(params.toString());

        // The app id is pushed into the WebControl and the id adapters before the reload, so the
        // first load and any JS calls see it.
        titleBarHelper.setParams(params);
        setAppId(params.getAppId());
        reloadPage();
    }

    public void bindCloseButton(View closeButton) {
        closeButtonHelper.attachCloseButton(closeButton);
    }

    public SampleWebView getWebView() {
        return webView;
    }

    public void hideTitleBar() {
        titleBarHelper.hideTitleBar();
    }

    public void destroy() {
        titleBarHelper.destroy();

        if (params != null && params.isPostCloseEvent()) {
            BusEvent message = new BusEvent();
            // 页面关闭事件
            message.setType(3);
            EventBusHelper.post(message);
        }

        // Marked inactive before the receiver is unregistered and the WebControl is destroyed.
        appStateManager.setActive(false);
        activity.unregisterReceiver(receiver);
        webControl.onDestroy();
    }

    public WebControl getWebControl() {
        return webControl;
    }

    public boolean handleBack() {
        // The title bar gets the back press first, then the web history; false leaves the press to
        // the activity.
        if (titleBarHelper.handleBack()) {
            return true;
        }

        if (webControl.onBackPressed()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return webControl.onActivityResult(requestCode, resultCode, data);
    }

    public void pause() {
        // Every pause, including the first, marks the app inactive and sends DISAPPEAR to the
        // page.
        appStateManager.setActive(false);
        dispatchAppearEvent(false);
    }

    @Override
    public void reloadPage() {
        if (params == null) {
            return;
        }

        // An app id wins over a url. With both set, the app path is taken and the url only reaches
        // the page handler as a fallback; with neither set, nothing loads.
        if (!TextUtils.isEmpty(params.getAppId())) {
            WebLogger.log("Ready load appId : " + params.getAppId());
            loadAppPage(params.getAppId());

            if (webView != null) {
                // The watermark feature flag is read on each app reload, defaulting to false.
                boolean isShowWaterMark = FeatureConfigsManager.getInstance().getBoolean("lightAppWaterMarkEnable", false);//默认false
                webView.setWaterMarkEnabled(isShowWaterMark);
            }
        } else if (!TextUtils.isEmpty(params.getUrl())) {
            WebLogger.log("Just load url : " + params.getUrl());
            webViewControl.loadUrl(params.getUrl());
            titleBarHelper.parseUrl(params.getUrl());
        }
    }

    public void resume() {
        // Only the first resume after creation is skipped, so the page gets no APPEAR at start-up
        // and no active flag from that first resume.
        if (skipResume) {
            skipResume = false;
            return;
        }

        appStateManager.setActive(true);
        dispatchAppearEvent(true);
    }

    private void dispatchAppearEvent(boolean isAppear) {
        webControl.getJsBridge().onEvent(isAppear ? JsEvent.APPEAR : JsEvent.DISAPPEAR, null);
    }

    private void loadAppPage(String appId) {
        // A prepared handler is reloaded directly. Otherwise, on the first load or when the
        // handler is not prepared, the app type is detected again and a new handler replaces the
        // old one.
        if (pageHandler != null && pageHandler.isPrepared()) {
            pageHandler.reloadPage();
            return;
        }

        hybridDetector.check(appId, new HybridDetector.HybridCheckCallback() {
            @Override
            public void onChecked(boolean isHybrid) {
                LogSdk.i(TAG, "onSuccess: isHybrid= " + isHybrid);
                String queryParams = params.getQueryParams();
                if (!TextUtils.isEmpty(queryParams) && queryParams.startsWith("cloudhub://lightapp")
                        && queryParams.contains("urlparam=")) {
                    queryParams = Uri.parse(queryParams).getQueryParameter("urlparam");
                }

                WebLogger.log("Hybrid is " + isHybrid);

                pageHandler = isHybrid
                        ? new HybridPageHandler(activity, webControl, titleBarHelper, progressHelper, closeButtonHelper)
                        : new NormalPageHandler(activity, webControl, titleBarHelper, progressHelper, closeButtonHelper);
                // setup must come before reloadPage, because HybridPageHandler builds in setup the
                // loader that its reload uses.
                pageHandler.setup(appId, params.getUrl(), queryParams);

                pageHandler.reloadPage();
            }
        });
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // Network-state and invite actions are always received; the three share and finish actions
        // only when sharing is enabled.
        if (enableShare) {
            filter.addAction("light_app_share");
            filter.addAction("light_app_share_cancel");
            filter.addAction("define_webview_finish");
        }

        filter.addAction(NetworkStateReceiver.ACTION_NET_STATE);
        // This action matches no case in the receiver, so it reaches the default branch and is
        // forwarded to the JS bridge.
        filter.addAction("com.galvonex.share.invitejoingroup");
        activity.registerReceiver(receiver, filter);
    }

    private void registerOperations() {
        // A single supplier instance serves all app and app-data operations, each returning the
        // current appId.
        NavigationCallback navigationCallback = new NavigationCallback();
        AppIdSupplier appIdSupplier = new AppIdSupplier();

        // 注册业务层接口
        webControl.getJsBridge()
                  .setCallbacks(navigationCallback, appStateManager, new AppIdHolder(), new HybridCallbackAdapter())
                  .register(HistoryNavigationOperation.class, navigationCallback)
                  .register(AppConfigOperation.class, appIdSupplier)
                  .register(AppEnvOperation.class, appIdSupplier)
                  .register(AppDetailOperation.class, appIdSupplier)
                  .register(AppAccessOperation.class, appIdSupplier)
                  .register(BizOperation.class, appIdSupplier)
                  .register(NewDataReportOperation.class, new DataReportProvider(dataReport))
                  .register(AppDataGetOperation.class, appIdSupplier)
                  .register(AppDataSetOperation.class, appIdSupplier)
                  .register(AppDataRemoveOperation.class, appIdSupplier)
                  .register(AppDataClearOperation.class, appIdSupplier)
                  .register(AppDataListOperation.class, appIdSupplier)
                  .register(ConfigPortalOperation.class, PortalConfigRelay.INSTANCE);
    }

    /**
     * AppIdSupplier and AppIdHolder both return the live appId field, through two different
     * interfaces expected by the bridge.
     */
    private class AppIdSupplier implements AppIdProvider {
        @Override
        public String getAppId() {
            return appId;
        }
    }

    private class AppIdHolder implements AppIdSource {
        @Override
        public String getAppId() {
            return appId;
        }
    }

    private class KeyboardListener implements KeyboardObserver.Listener {
        /**
         * Screen size is always filled in, but the event reaches the page only while the activity
         * is alive; the external listener is notified either way.
         */
        private void updateKeyboardData(KeyboardEventData data) {
            data.screenWidth = ScreenUtils.getScreenWidth(KdweiboApplication.getContext());
            data.screenHeight = ScreenUtils.getScreenHeight(KdweiboApplication.getContext());

            if (ActivityUtils.isActivityAlive(activity)) {
                data.webViewWidth = webControl.getWebViewControl().getWebWidth();
                data.webViewHeight = webControl.getWebViewControl().getWebHeight();

                webControl.getJsBridge().onEvent(JsEvent.KEYBOARD_CHANGE, data);
            }
        }

        @Override
        public void onKeyboardHidden() {
            KeyboardEventData data = new KeyboardEventData();
            // visible is an int flag: 0 when hidden, 1 when shown.
            data.visible = 0;
            data.height = 0;

            updateKeyboardData(data);
            if (externalKeyboardListener != null) {
                externalKeyboardListener.onKeyboardHidden();
            }
        }

        @Override
        public void onKeyboardShown(int height) {
            KeyboardEventData data = new KeyboardEventData();
            data.visible = 1;
            data.height = height;

            updateKeyboardData(data);
            if (externalKeyboardListener != null) {
                externalKeyboardListener.onKeyboardShown(height);
            }
        }

        @Override
        public void onKeyboardChanged() {
            // A keyboard change is not sent to the page; it is only forwarded to the external
            // listener.
            if (externalKeyboardListener != null) {
                externalKeyboardListener.onKeyboardChanged();
            }
        }
    }

    /**
     * Static, so it holds only the shared report object and no reference to the helper.
     */
    private static class DataReportProvider implements NewDataReportOperation.ReportProvider {
        private NewDataReportOperation.NewDataReport dataReport;

        private DataReportProvider(NewDataReportOperation.NewDataReport dataReport) {
            this.dataReport = dataReport;
        }

        @Override
        public NewDataReportOperation.NewDataReport getReport() {
            return dataReport;
        }
    }

    private class NavigationCallback implements NavigationHandler {
        @Override
        public void goBack() {
            // Goes through WebControl's back handling rather than the title bar, so a JS go-back
            // skips the title bar's own back step.
            webControl.onBackPressed();
        }

        @Override
        public boolean canGoBackOrForward(int steps) {
            return webViewControl.canGoBackOrForward(steps);
        }

        @Override
        public void goBackOrForward(int steps) {
            webViewControl.goBackOrForward(steps);
        }

        @Override
        public void reload() {
            webViewControl.reload();
        }
    }

    private class HybridCallbackAdapter implements HybridCallback {
        @Override
        public void checkHybridUpdate() {
            // Before any page handler exists, the update check does nothing and the version is
            // reported as -1.
            if (pageHandler != null) {
                pageHandler.checkHybridUpdate();
            }
        }

        @Override
        public int getHybridVersion() {
            if (pageHandler != null) {
                return pageHandler.getHybridVersion();
            }

            return -1;
        }
    }

    private class LightAppBroadcastReceiver extends BroadcastReceiver {
        /**
         * Snapshot taken when the receiver is created. A JS event fires only when a broadcast
         * shows a different state, so repeated broadcasts with the same state send nothing.
         */
        private boolean networkAvailable = NetworkStateReceiver.isNetworkAvailable();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();
            // Each action is first mapped to a type; an unknown action keeps -1 and reaches the
            // default branch.
            int type = -1;
            switch (action) {
                case "light_app_share":
                    type = 0;
                    break;
                case "light_app_share_cancel":
                    type = 1;
                    break;
                case "define_webview_finish":
                    type = 2;
                    break;
                case NetworkStateReceiver.ACTION_NET_STATE:
                    type = 3;
                    break;
            }

            switch (type) {
                case 0:
                case 1:
                case 2:
                    // Share, share-cancel and finish all close the hosting activity.
                    activity.finish();
                    break;
                case 3:
                    boolean isAvailable = NetworkStateReceiver.isNetworkAvailable();
                    if (isAvailable != networkAvailable) {
                        networkAvailable = isAvailable;
                        webControl.getJsBridge()
                                  .onEvent(networkAvailable
                                          ? JsEvent.NETWORK_AVAILABLE
                                          : JsEvent.NETWORK_DIS_AVAILABLE, null);
                    }
                    break;
                default:
                    webControl.getJsBridge().onBroadcast(context, intent);
                    break;
            }
        }
    }
}

/*
 * Page handler for apps detected as hybrid: it loads the app's package through HybridManager with
 * a TitleColorLoader, which records the loaded config and posts title-bar and progress-bar colours
 * whenever config or app info arrives. setup creates the loader that reloadPage reuses.
 * checkHybridUpdate swaps in a fresh loader before loading again. getHybridVersion reads whatever
 * config the current loader has recorded.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.kdweibo.android.domain.AppTitleInfo;
import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.HybridLoader;
import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.HybridManager;
import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.config.HybridConfig;
import com.galvonex.web.view.WebControl;

public class HybridPageHandler extends WebPageHandler {

    /**
     * Null until setup or checkHybridUpdate runs; getHybridVersion reports -1 while it is null or
     * while it has recorded no config yet.
     */
    private TitleColorLoader versionTracker;

    public HybridPageHandler(Activity activity, WebControl webControl, TitleBarController titleController, ProgressBarController progressController, CloseButtonHelper closeButtonHelper) {
        super(activity, webControl, titleController, progressController, closeButtonHelper);
    }

    @Override
    protected boolean isHybrid() {
        return true;
    }

    @Override
    public void checkHybridUpdate() {
        // A new loader starts with no recorded config, so getHybridVersion returns -1 until this
        // load delivers onConfigLoaded.
        versionTracker = new TitleColorLoader(webControl.getHybridListener(), queryParams);
        HybridManager.getInstance().load(appId, versionTracker, true);
    }

    @Override
    public int getHybridVersion() {
        // -1 is the "no version known" value, also returned when no config has been loaded or the
        // config carries no version.
        if (versionTracker == null) {
            return -1;
        }

        HybridConfig versionInfo = versionTracker.getVersionInfo();
        if (versionTracker == null || versionInfo == null || versionInfo.getVersion() == null) {
            return -1;
        }

        return versionInfo.getVersion();
    }

    @Override
    public void setup(String appId, String url, String queryParams) {
        if (TextUtils.isEmpty(queryParams)) {
            queryParams = url;
        }

        super.setup(appId, url, queryParams);
        versionTracker = new TitleColorLoader(webControl.getHybridListener(), queryParams);
    }

    @Override
    public void reloadPage() {
        // Nothing happens until the base handler reports itself prepared; a load reuses the loader
        // built in setup or in the last checkHybridUpdate.
        if (isPrepared()) {
            report();
            HybridManager.getInstance().load(appId, versionTracker, true);
        }
    }

    /**
     * Bound to the Looper of the thread that creates this page handler; the loader callbacks post
     * their colour changes through it instead of touching the views inline.
     */
    private Handler mainHandler = new Handler();

    private class TitleColorLoader extends HybridLoader {
        /**
         * Last config delivered to onConfigLoaded; getHybridVersion reads its version number.
         */
        private HybridConfig versionInfo;

        public TitleColorLoader(HybridLoader.Listener callback, String params) {
            super(callback, params);
        }

        @Override
        public void onConfigLoaded(final HybridConfig versionInfo) {
            super.onConfigLoaded(versionInfo);
            // Stored before the colour update is posted, so the version is readable as soon as
            // this callback returns.
            this.versionInfo = versionInfo;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleController.setTitleBgColor(versionInfo.getTitleBgColor());
                    progressController.setTitleProgressColor(versionInfo.getTitlePbColor());
                }
            });
        }

        public HybridConfig getVersionInfo() {
            return versionInfo;
        }

        @Override
        public void onAppInfoLoaded(String appId, final AppTitleInfo model) {
            super.onAppInfoLoaded(appId, model);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleController.setTitleBgColor(model.getTitleBgColor());
                    progressController.setTitleProgressColor(model.getTitlePbColor());
                }
            });
        }
    }
}

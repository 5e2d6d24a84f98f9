/*
 * Holds one open request's params and listener, and turns the install result into a file URL for
 * that listener, with a query string taken from params. Only onPackageReady and onFailed reach the
 * listener.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid;

import android.net.Uri;
import android.text.TextUtils;

import com.kdweibo.android.domain.AppTitleInfo;
import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.config.HybridConfig;

import java.io.File;

/**
 * One load of a hybrid package, driven by HybridManager: first the package config, then the app's
 * title info, then the page ready on disk (or the failure). The page opens with the params as its
 * query; params that are a whole http url give their query.
 */
public class HybridLoader {

    /** Where the page to show goes: normally the web view. */
    public interface Listener {
        void onHybridLoaded(String appId, String url);

        void onHybridFailed(String appId, String error);
    }

    private final Listener listener;
    /**
     * Kept as given and read only when the package is ready, so each loader carries the params of
     * its own open.
     */
    private final String params;

    public HybridLoader(Listener listener, String params) {
        this.listener = listener;
        this.params = params;
    }

    public void onConfigLoaded(HybridConfig config) {
    }

    public void onAppInfoLoaded(String appId, AppTitleInfo info) {
    }

    void onPackageReady(String appId, File entry) {
        String query = params;
        if (!TextUtils.isEmpty(query) && query.startsWith("http")) {
            query = Uri.parse(query).getEncodedQuery();
        }
        String url = Uri.fromFile(entry).toString();
        if (!TextUtils.isEmpty(query)) {
            url = url + "?" + query;
        }
        listener.onHybridLoaded(appId, url);
    }

    void onFailed(String appId, String error) {
        listener.onHybridFailed(appId, error);
    }
}

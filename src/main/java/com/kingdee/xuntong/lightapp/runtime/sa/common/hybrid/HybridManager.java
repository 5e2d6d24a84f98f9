/*
 * Fetches a hybrid app's package from the gateway, remembers the last usable answer per app id in
 * memory, and writes the package's files before pointing a HybridLoader at the entry file. load is
 * the entry point: it either reuses the remembered package or queries, and both roads end in
 * install, which calls the loader in order.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid;

import android.net.Uri;

import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.kdweibo.android.config.KdweiboApplication;
import com.kdweibo.android.util.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Hybrid (offline package) apps: asks the server for an app's package and installs its files under
 * files/hybrid/&lt;appId&gt;/&lt;version&gt;/, from where the page is opened. A version once installed is
 * not written again.
 */
public class HybridManager {

    private static final HybridManager INSTANCE = new HybridManager();

    /** Answers the package, or null when the app has none or the server could not be asked. */
    public interface QueryCallback {
        void onResult(HybridPackage hybridPackage);
    }

    /**
     * Maps an app id to the last answer that had a config. Only query fills it and nothing here
     * clears it, so a failed later query leaves an earlier entry in place.
     */
    private final Map<String, HybridPackage> packages = new HashMap<>();

    public static HybridManager getInstance() {
        return INSTANCE;
    }

    public void query(final String appId, final QueryCallback callback) {
        ObjectJsonRequest.newRequest(UrlUtils.getFullUrl("/gateway/hybrid/package?appId=" + Uri.encode(appId)),
                new Response.Listener<HybridPackage>() {
                    @Override
                    protected void onSuccess(HybridPackage result) {
                        // A package without config counts as no package, since install needs
                        // config for both the version folder and the entry.
                        if (result != null && result.config != null) {
                            packages.put(appId, result);
                            callback.onResult(result);
                        } else {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    protected void onFail(NetworkException exception) {
                        callback.onResult(null);
                    }
                }, HybridPackage.class, null).send();
    }

    /** force asks the server again; otherwise the package last answered for the app is used. */
    public void load(final String appId, final HybridLoader loader, boolean force) {
        HybridPackage known = packages.get(appId);
        // Example: a second load("a1", l, false) after a good answer goes straight to install with
        // no request. A null answer on a first load reaches the loader as onFailed.
        if (!force && known != null) {
            install(appId, known, loader);
            return;
        }
        query(appId, new QueryCallback() {
            @Override
            public void onResult(HybridPackage hybridPackage) {
                if (hybridPackage == null) {
                    loader.onFailed(appId, "no hybrid package for " + appId);
                } else {
                    install(appId, hybridPackage, loader);
                }
            }
        });
    }

    private void install(String appId, HybridPackage pkg, HybridLoader loader) {
        loader.onConfigLoaded(pkg.config);
        if (pkg.appInfo != null) {
            loader.onAppInfoLoaded(appId, pkg.appInfo);
        }
        // Example: app "a1" at version 3 lands in files/hybrid/a1/3/. A new version gets a fresh
        // folder, and older folders are not touched here.
        File dir = new File(KdweiboApplication.getContext().getFilesDir(), "hybrid/" + appId + "/" + pkg.config.getVersion());
        try {
            if (pkg.files != null) {
                for (Map.Entry<String, String> file : pkg.files.entrySet()) {
                    File target = new File(dir, file.getKey());
                    // An existing file is kept as is, so changed content under the same version
                    // and path is never written.
                    if (target.exists()) {
                        continue;
                    }
                    // Keys may hold subfolders, e.g. "js/app.js", so the parent folders are made
                    // first.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            // Also reached when files is null; the entry is then whatever this version's folder
            // already holds.
            loader.onPackageReady(appId, new File(dir, pkg.config.getEntry()));
        } catch (IOException e) {
            // A write error stops the loop and reaches the loader as the exception's text instead
            // of a URL.
            loader.onFailed(appId, String.valueOf(e));
        }
    }
}

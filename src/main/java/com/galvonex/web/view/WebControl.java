/*
 * Configures one WebView for the container and is the single point the rest of the container calls
 * for it. The constructor turns on JavaScript and DOM storage, installs a WebViewClient and a
 * WebChromeClient whose progress and title events go to whichever listeners are set, and attaches
 * a JsBridge. The file chooser spans two calls: onShowFileChooser keeps the page's callback and
 * starts the chooser, and the activity must pass its result to onActivityResult to finish it.
 * After onDestroy, neither the bridge nor the WebView may be used.
 */
package com.galvonex.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvonex.web.log.WebLogger;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.JsBridge;
import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.HybridLoader;

/**
 * Everything the container drives on one web view: loading, progress and title, the JS bridge,
 * the file chooser's activity result, back navigation and teardown.
 */
public class WebControl {

    /** The page title as the page sets it. */
    public interface TitleListener {
        void onReceivedTitle(String title);
    }

    /**
     * Request code that marks the file chooser's result in onActivityResult.
     */
    static final int REQUEST_FILE_CHOOSER = 0x5101;

    private final Activity activity;
    private final WebView webView;
    private final WebViewControl webViewControl;
    private final JsBridge jsBridge;
    private String appId;
    private ProgressListener progressListener;
    private TitleListener titleListener;
    /**
     * Pending chooser callback; non-null only between the chooser opening and its result arriving.
     */
    private ValueCallback<Uri[]> fileCallback;

    @SuppressLint("SetJavaScriptEnabled")
    WebControl(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.webViewControl = new WebViewControl(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // links open inside the container
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Listeners are read on each event, so setting or clearing one takes effect at the
                // next event.
                if (progressListener != null) {
                    progressListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleListener != null) {
                    titleListener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                // Launched from the activity, so the result comes back through its
                // onActivityResult.
                WebControl.this.activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                // true tells WebView that this code will answer the callback.
                return true;
            }
        });
        this.jsBridge = new JsBridge(activity, webView);
    }

    public WebViewControl getWebViewControl() {
        return webViewControl;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /** Opens the page of a hybrid package once it is installed. */
    public HybridLoader.Listener getHybridListener() {
        return new HybridLoader.Listener() {
            @Override
            public void onHybridLoaded(String appId, String url) {
                webViewControl.loadUrl(url);
            }

            @Override
            public void onHybridFailed(String appId, String error) {
                WebLogger.log("Hybrid load failed, appId = " + appId + ": " + error);
            }
        };
    }

    /** A step back in the page history, when there is one. */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Hands the chosen files to the page that opened the file chooser. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || fileCallback == null) {
            return false;
        }
        // parseResult gives null when the chooser was cancelled, which the page takes as no files.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared so that a later result with the same code does not reach a callback already
        // answered.
        fileCallback = null;
        return true;
    }

    public void onDestroy() {
        // The bridge is torn down while the WebView it is attached to still exists.
        jsBridge.destroy();
        webView.destroy();
    }
}

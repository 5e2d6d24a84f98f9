/*
 * Thin wrapper that gives the footer and loaders the WebView's loading, size and history calls
 * without exposing the WebView itself; only this package can create one.
 */
package com.galvonex.web.view;

import android.webkit.WebView;

/** The loading and history calls of the web view. */
public class WebViewControl {

    private final WebView webView;

    WebViewControl(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public int getWebWidth() {
        // 0 until the WebView has been laid out.
        return webView.getWidth();
    }

    public int getWebHeight() {
        return webView.getHeight();
    }

    /**
     * Negative steps go back and positive steps go forward; true only when the history reaches
     * that far.
     */
    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    public void reload() {
        webView.reload();
    }
}

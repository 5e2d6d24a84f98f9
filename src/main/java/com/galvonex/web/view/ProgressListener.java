/*
 * Receives load progress as WebControl forwards it from the WebChromeClient.
 */
package com.galvonex.web.view;

/** The page's load progress, 0 to 100. */
public interface ProgressListener {
    void onProgressChanged(int progress);
}

/*
 * Joins the configured server base and a path with exactly one slash between them.
 */
package com.kdweibo.android.util;

import com.galvonex.config.EnvConfig;

/** Server URLs: the base URL from {@link EnvConfig} and a path. */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** The path may come with or without its leading slash. */
    public static String getFullUrl(String path) {
        String base = EnvConfig.getServerUrl();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Base "b/" with path "x" and base "b" with path "/x" both give "b/x". A null path throws.
        return path.startsWith("/") ? base + path : base + "/" + path;
    }
}

/*
 * The URL is read on each call, so setServerUrl takes effect from the next request on.
 * headerSignature builds its value from the current time and that URL.
 */
package com.galvonex.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The environment the app talks to. The server's base URL is a setting: set by whoever starts the
 * app against a server ({@link #setServerUrl}), else the system property {@code yzj.server.url}.
 */
public final class EnvConfig {

    /**
     * volatile makes a URL set on one thread visible to the others.
     */
    private static volatile String serverUrl;

    private EnvConfig() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        String url = serverUrl;
        // A URL set with setServerUrl wins over the property even when it is empty; only null
        // falls back.
        return url != null ? url : System.getProperty("yzj.server.url", "");
    }

    /** The request signature header: the time in seconds and a SHA-256 over it and the server URL. */
    public static String headerSignature() {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((time + getServerUrl()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(time).append('.');
            for (byte b : digest) {
                // For example, a time of 12345 gives "12345." followed by 64 lowercase hex digits,
                // two per digest byte.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

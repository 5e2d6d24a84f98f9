/*
 * Hands every caller the same Gson instance, built once at class load; Gson can be shared across
 * threads.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.utils;

import com.google.gson.Gson;

/** The shared Gson: null fields are left out when writing. */
public final class GsonHelper {

    private static final Gson GSON = new Gson();

    private GsonHelper() {
    }

    public static Gson getNoNullInstance() {
        return GSON;
    }
}

package com.zennoria.meeting.sdk.basis;

import android.content.Context;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): what the engine is created with.
 * The stand-in engine keeps only the user id (its default local uid).
 */
public class SdkParams {
    private final String userId;

    public SdkParams(Context context, String appId, String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}

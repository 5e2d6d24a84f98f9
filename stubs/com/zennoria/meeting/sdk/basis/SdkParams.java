package com.zennoria.meeting.sdk.basis;

import android.content.Context;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): what the engine is created with.
 */
public class SdkParams {
    private final Context context;
    private final String appId;
    private final String userId;

    public SdkParams(Context context, String appId, String userId) {
        this.context = context;
        this.appId = appId;
        this.userId = userId;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}

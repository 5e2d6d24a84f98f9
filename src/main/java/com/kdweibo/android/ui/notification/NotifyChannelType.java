/*
 * Each constant fixes the channel id that NotifyManager looks up and creates, the name shown in
 * system settings, and the importance the channel starts with.
 */
package com.kdweibo.android.ui.notification;

import android.app.NotificationManager;

/**
 * Notification channels: id, name and importance.
 */
public enum NotifyChannelType {
    /**
     * The id string names this channel to the system across app runs.
     */
    MEETING_ING("meeting_ing", "Meeting in progress", NotificationManager.IMPORTANCE_HIGH);

    private final String channelId;
    private final String channelName;
    private final int importance;

    NotifyChannelType(String channelId, String channelName, int importance) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.importance = importance;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getImportance() {
        return importance;
    }
}

/*
 * Holds fixed notification ids; posting again with the same id replaces that notification.
 */
package com.kdweibo.android.ui.notification;

/**
 * Notification ids, one per kind of ongoing notification.
 */
public class NotifyChannelIds {
    public static final int MEETING = 1001;
}

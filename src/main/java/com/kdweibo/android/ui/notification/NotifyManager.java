/*
 * A single shared instance routes every post through ensureChannel. On Android O and later, that
 * creates the type's channel only when the system does not have one yet; earlier versions have no
 * channels and skip the step. createBuilder runs the same check before returning a builder tied to
 * that channel id. notify and cancel reach the system service through the application context.
 */
package com.kdweibo.android.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galvonex.base.AppContext;

/**
 * Posts and cancels the app's notifications, creating each channel on first use.
 */
public class NotifyManager {

    private static final NotifyManager INSTANCE = new NotifyManager();

    public static NotifyManager getInstance() {
        return INSTANCE;
    }

    private NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void ensureChannel(Context context, NotifyChannelType type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = manager(context);
            // Because of this check, an existing channel keeps its settings; the enum's name and
            // importance apply only when the channel is first created.
            if (manager.getNotificationChannel(type.getChannelId()) == null) {
                manager.createNotificationChannel(new NotificationChannel(type.getChannelId(),
                        type.getChannelName(), type.getImportance()));
            }
        }
    }

    public NotificationCompat.Builder createBuilder(Context context, NotifyChannelType type) {
        ensureChannel(context, type);
        return new NotificationCompat.Builder(context, type.getChannelId());
    }

    public void notify(NotifyChannelType type, int id, Notification notification) {
        Context context = AppContext.get();
        ensureChannel(context, type);
        manager(context).notify(id, notification);
    }

    public void cancel(int id) {
        manager(AppContext.get()).cancel(id);
    }
}

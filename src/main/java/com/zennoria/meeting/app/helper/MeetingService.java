/*
 * A started, unbound service whose only logic decides on each start whether to keep running. When
 * MeetingManager reports not ready, it stops itself and returns START_NOT_STICKY. Otherwise
 * START_STICKY asks Android to recreate it if the process is killed.
 */
package com.zennoria.meeting.app.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive while a meeting runs. MeetingManager starts it when a meeting is
 * joined (and again on every poll) and stops it when the meeting is released; once the meeting is
 * gone it stops itself.
 */
public class MeetingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MeetingManager.getInstance().isNotReady()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

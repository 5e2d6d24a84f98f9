/*
 * Measures a meeting's elapsed time against SystemClock.elapsedRealtime and reports it through a
 * callback once a second on the main looper. start fixes a base time, so the elapsed value is
 * worked out fresh on every read instead of being added up, and posts a tick that reposts itself.
 * stop clears the flag and removes the pending tick. Calls are expected on the main thread, where
 * the ticks also run.
 */
package com.galvonex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Counts a meeting's elapsed time on the main thread and reports it once a second, formatted as
 * mm:ss, or h:mm:ss from the first hour on.
 */
public class MeetingTimer {

    public abstract static class TimerCallback {
        public void onStart(long time, String formattedTime) {
        }

        public void onTick(long time, String formattedTime) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerCallback callback;
    /**
     * elapsedRealtime at which the count would have read zero, so elapsed = now - baseTime; that
     * clock keeps running through deep sleep and ignores wall-clock changes.
     */
    private long baseTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already taken off the queue when stop ran sees the flag and neither reports
            // nor reposts.
            if (!running) return;
            if (callback != null) callback.onTick(getElapsed(), getFormattedTime());
            handler.postDelayed(this, 1000);
        }
    };

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts counting from the given elapsed time in milliseconds; a negative value counts as 0.
     */
    public void start(long elapsed) {
        // Stopping first removes any pending tick, so repeated starts never run two tick chains.
        stop();
        // Example: start(65000) puts the base 65 s in the past, so onStart reports "01:05".
        baseTime = SystemClock.elapsedRealtime() - Math.max(0, elapsed);
        running = true;
        if (callback != null) callback.onStart(getElapsed(), getFormattedTime());
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private long getElapsed() {
        return SystemClock.elapsedRealtime() - baseTime;
    }

    public String getFormattedTime() {
        long seconds = getElapsed() / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Example: 3725 s gives hours 1, minutes 62 % 60 = 2 and seconds 5, so "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

/*
 * Wraps one MeetingControlListener, registered with MeetingControlCenter as soon as the helper is
 * built, and filters its events before they reach two optional callbacks. Stats pass only while
 * toggleStats has them on. Size events pass only for the main screen's user once setMainUid has
 * been called. toggleStats also tells the engine's DeviceControl to start or stop producing stats.
 * release() removes the listener and drops both callbacks.
 */
package com.zennoria.meeting.app.helper;

import android.text.TextUtils;

import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.control.MeetingControlListener;
import com.zennoria.meeting.sdk.basis.DeviceControl;
import com.zennoria.meeting.sdk.basis.MemberInfo;
import com.zennoria.meeting.sdk.basis.UserView;

import java.util.Map;

/**
 * The meeting's video settings: the engine's debug statistics, switched on and off, and the size
 * of the main screen's video as it changes.
 */
public class VideoHelper {

    public interface StatsCallback {
        void onVideoStats(Map<String, MemberInfo> infoMap);
    }

    public interface SizeCallback {
        void onVideoSizeChanged(UserView userView);
    }

    private final MeetingControlListener listener;
    private StatsCallback statsCallback;
    private SizeCallback sizeCallback;
    /**
     * Off at start; the engine hears of the flag only when toggleStats runs.
     */
    private boolean statsEnabled;
    /**
     * Null until setMainUid is called; while it is null, every view's size gets through.
     */
    private String mainUid;

    public VideoHelper(String roomId) {
        listener = new MeetingControlListener(roomId) {
            @Override
            public void onVideoStats(Map<String, MemberInfo> stats) {
                // Stats that arrive while the flag is off, or with no callback set, are dropped.
                if (statsEnabled && statsCallback != null) statsCallback.onVideoStats(stats);
            }

            @Override
            public void onUserViewCreated(UserView view) {
                // A new view counts as a size change, so its first size passes through the same
                // main-screen filter.
                onVideoSizeChanged(view);
            }

            @Override
            public void onVideoSizeChanged(UserView view) {
                // Only the main screen's size matters to the layout; before a main screen is
                // known every view reports.
                if (sizeCallback != null && (mainUid == null || TextUtils.equals(mainUid, view.getUid()))) {
                    sizeCallback.onVideoSizeChanged(view);
                }
            }
        };
        MeetingControlCenter.getInstance().addListener(listener);
    }

    public void setStatsCallback(StatsCallback statsCallback) {
        this.statsCallback = statsCallback;
    }

    public void setSizeCallback(SizeCallback sizeCallback) {
        this.sizeCallback = sizeCallback;
    }

    public void setMainUid(String mainUid) {
        this.mainUid = mainUid;
    }

    /**
     * Switches the debug statistics on or off and returns the new state.
     */
    public boolean toggleStats() {
        statsEnabled = !statsEnabled;
        DeviceControl device = MeetingControlCenter.getInstance().getDeviceControl();
        // With no DeviceControl yet, the flag still flips and is returned, but the engine is not
        // told.
        if (device != null) device.enableStats(statsEnabled);
        return statsEnabled;
    }

    public void release() {
        // Both callbacks are cleared as well, so any event the listener still receives reaches no
        // callback.
        MeetingControlCenter.getInstance().removeListener(listener);
        statsCallback = null;
        sizeCallback = null;
    }
}

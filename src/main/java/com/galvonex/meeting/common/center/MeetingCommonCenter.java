/*
 * Holds at most one listener at a time: a second setListener replaces the first, and while none is
 * set every query reports no meeting.
 */
package com.galvonex.meeting.common.center;

import android.content.Context;

/**
 * The app's entry to the meeting module: the module registers a listener while a meeting runs,
 * and other screens ask it whether a meeting is in progress and go back to it.
 */
public class MeetingCommonCenter {

    public interface Listener {
        /** Whether the given meeting (any meeting for null) is in progress. */
        boolean isInMeeting(String roomId);

        void backToMeeting(Context context);
    }

    private static final MeetingCommonCenter INSTANCE = new MeetingCommonCenter();

    private Listener listener;

    public static MeetingCommonCenter getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public boolean isInMeeting(String roomId) {
        // With no listener this is false without asking anyone.
        return listener != null && listener.isInMeeting(roomId);
    }

    /**
     * Returns to the meeting in progress; false when there is none.
     */
    public boolean backToMeeting(Context context) {
        // Asks with null, so any meeting in progress counts; the listener is called only when
        // there is one.
        if (!isInMeeting(null)) return false;
        listener.backToMeeting(context);
        return true;
    }
}

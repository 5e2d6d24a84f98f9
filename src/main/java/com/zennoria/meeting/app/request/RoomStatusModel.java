/*
 * Wraps the meeting state of a room status response; the getter returns null when the response had
 * none.
 */
package com.zennoria.meeting.app.request;

/**
 * The room status: the current meeting state with its member total.
 */
public class RoomStatusModel {
    private MeetingStateBean meetingState;

    public MeetingStateBean getMeetingState() {
        return meetingState;
    }
}

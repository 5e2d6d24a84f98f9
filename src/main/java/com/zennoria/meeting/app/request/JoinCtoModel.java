/*
 * The enterRoom reply that MeetingJoinHelper passes to onJoinSuccess: the meeting state to start
 * from, plus the related flag for the live meeting's group chat.
 */
package com.zennoria.meeting.app.request;

/**
 * The server's answer to entering a meeting room.
 */
public class JoinCtoModel {
    private MeetingStateBean meetingState;
    private boolean related;

    public MeetingStateBean getMeetingState() {
        return meetingState;
    }

    /**
     * Whether the live meeting is already related to its group chat.
     */
    public boolean isRelated() {
        return related;
    }
}

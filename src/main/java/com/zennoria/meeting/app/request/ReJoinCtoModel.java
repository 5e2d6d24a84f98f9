/*
 * Holds the rejoin response fields; a field the response leaves out stays null or false.
 */
package com.zennoria.meeting.app.request;

/**
 * The server's answer to rejoining after a network loss or call.
 */
public class ReJoinCtoModel {
    private MeetingStateBean meetingState;
    private boolean conMikeError;

    public MeetingStateBean getMeetingState() {
        return meetingState;
    }

    /**
     * True when the server dropped this user from the mic during the outage.
     */
    public boolean isConMikeError() {
        return conMikeError;
    }
}

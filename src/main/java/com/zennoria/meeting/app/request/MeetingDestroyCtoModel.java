/*
 * The reply to MeetingApi.destroyMeeting: the address, app id and title of the shorthand page,
 * read-only once parsed.
 */
package com.zennoria.meeting.app.request;

/**
 * The server's answer to ending a meeting: the shorthand (minutes) page of an audio or live meeting.
 */
public class MeetingDestroyCtoModel {
    private String shortHandUrl;
    private String shortHandAppId;
    private String shortHandTitle;

    public String getShortHandUrl() {
        return shortHandUrl;
    }

    public String getShortHandAppId() {
        return shortHandAppId;
    }

    public String getShortHandTitle() {
        return shortHandTitle;
    }
}

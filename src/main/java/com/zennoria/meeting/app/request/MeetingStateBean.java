/*
 * A read-only value parsed from the state reply, the MeetingStateRequest replies such as
 * leaveMike's, and the start state inside JoinCtoModel. Fields the reply omits keep the defaults
 * set below.
 */
package com.zennoria.meeting.app.request;

/**
 * The meeting state the server reports on each poll: end flag, host, mode, shares, main screen,
 * mute flags, title and member counts. A mikeCount below 0 means the count is unknown.
 */
public class MeetingStateBean {

    private boolean end;
    private String hostId;
    private int mode;
    /**
     * Screen sharing is reported both by user id and by engine uid; the main screen is reported
     * the same way.
     */
    private String shareScreenUserId;
    private String shareScreenUid;
    private String mainScreenUserId;
    private String mainScreenUid;
    /**
     * Defaults to 1 when the reply omits it, unlike the other ints, which default to 0.
     */
    private int mainScreenCameraStatus = 1;
    /**
     * Starts at -1, so a reply without it reads as unknown rather than as zero.
     */
    private int mikeCount = -1;
    private boolean muteAll;
    private boolean muteStatus;
    private String title;
    private String fileBizId;
    private String shareFileUserId;
    private int index;
    private int total;

    public boolean isEnd() {
        return end;
    }

    public String getHostId() {
        return hostId;
    }

    public int getMode() {
        return mode;
    }

    public String getShareScreenUserId() {
        return shareScreenUserId;
    }

    public String getShareScreenUid() {
        return shareScreenUid;
    }

    public String getMainScreenUserId() {
        return mainScreenUserId;
    }

    public String getMainScreenUid() {
        return mainScreenUid;
    }

    public int getMainScreenCameraStatus() {
        return mainScreenCameraStatus;
    }

    public int getMikeCount() {
        return mikeCount;
    }

    public boolean isMuteAll() {
        return muteAll;
    }

    public boolean isMuteStatus() {
        return muteStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getFileBizId() {
        return fileBizId;
    }

    public String getShareFileUserId() {
        return shareFileUserId;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }
}

/*
 * Holds a meeting as parsed from the create or join reply. It is Serializable, and so are its
 * nested classes, so the whole object can be passed along. Its getters never return null for the
 * nested parts or the invitee list: a missing one is created on first access and kept, and the
 * screen sizes get fixed defaults. Times are moved to the local clock using requestTime, which the
 * caller sets, and serverTime from the reply.
 */
package com.zennoria.meeting.app.request;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A created or joined meeting as the server returns it, with the engine's room and token. Meeting
 * types: 1 video, 2 live, 3 audio. Mode 1 is host mode (hands up to speak), 0 free mode.
 */
public class MeetingCtoModel implements Serializable {

    private String roomId;
    private String title;
    private String hostUserId;
    private int meetingType;
    private int mode;
    private long createTime;
    private long serverTime;
    private long requestTime;
    private String relateGroupId;
    private List<String> inviteeUserIds;
    private UserInfo userInfo;
    private Sdk sdk;
    private SdkToken sdkToken;
    private ScreenSize largeScreen;
    private ScreenSize smallScreen;

    public String getRoomId() {
        return roomId;
    }

    public String getMeetingName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    public int getMeetingType() {
        return meetingType;
    }

    /**
     * The type checks compare with fixed numbers, so a type outside 1 to 3 makes all three false.
     */
    public boolean isVideoMeeting() {
        return meetingType == 1;
    }

    public boolean isLiveMeeting() {
        return meetingType == 2;
    }

    public boolean isAudioMeeting() {
        return meetingType == 3;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isHostMode() {
        return mode == 1;
    }

    /**
     * True only when the meeting is in host mode and the signed-in user is its host.
     */
    public boolean isMyHostMode() {
        return isHostMode() && isHost();
    }

    public boolean isHost() {
        // getUserInfo never returns null, so a reply without userInfo gives a null userId, and
        // this returns false.
        return isHost(getUserInfo().getUserId());
    }

    public boolean isHost(String userId) {
        // An empty or null userId is never the host, even when hostUserId is null too.
        return !TextUtils.isEmpty(userId) && TextUtils.equals(userId, hostUserId);
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Local clock minus server clock, taken when the create or join reply arrived.
     */
    public long getTimeDelay() {
        // Example: requestTime 1000500 and serverTime 1000000 give 500. If either is 0 the result
        // is 0, so no correction is applied.
        return requestTime == 0 || serverTime == 0 ? 0 : requestTime - serverTime;
    }

    /**
     * The server's creation time on the local clock.
     */
    public long getLocalCreateTime() {
        // Example: createTime 999000 with a delay of 500 gives 999500; with no delay, createTime
        // is returned unchanged.
        return createTime + getTimeDelay();
    }

    public String getRelateGroupId() {
        return relateGroupId;
    }

    public List<String> getInviteeUserIds() {
        // The list is created once and kept, so changes to the returned list stay in this object.
        if (inviteeUserIds == null) {
            inviteeUserIds = new ArrayList<>();
        }
        return inviteeUserIds;
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public Sdk getSdk() {
        if (sdk == null) {
            sdk = new Sdk();
        }
        return sdk;
    }

    public SdkToken getSdkToken() {
        if (sdkToken == null) {
            sdkToken = new SdkToken();
        }
        return sdkToken;
    }

    public ScreenSize getLargeScreen() {
        if (largeScreen == null) {
            // With no size in the reply, 640x360 is used and kept from then on.
            largeScreen = new ScreenSize(640, 360);
        }
        return largeScreen;
    }

    public ScreenSize getSmallScreen() {
        if (smallScreen == null) {
            // With no size in the reply, 320x180 is used and kept from then on.
            smallScreen = new ScreenSize(320, 180);
        }
        return smallScreen;
    }

    public static class UserInfo implements Serializable {
        /**
         * uid and userId are separate ids; isHost compares only userId.
         */
        private String uid;
        private String userId;

        public String getUid() {
            return uid;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class Sdk implements Serializable {
        private int providerType;
        private String appId;
        private String providerRoomId;
        /**
         * Starts at 5000 ms, which is the period used when the reply does not set a rate.
         */
        private long rate = 5000;

        public int getProviderType() {
            return providerType;
        }

        public String getAppId() {
            return appId;
        }

        public String getProviderRoomId() {
            return providerRoomId;
        }

        /**
         * The state polling period in milliseconds.
         */
        public long getRate() {
            return rate;
        }
    }

    public static class SdkToken implements Serializable {
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class ScreenSize implements Serializable {
        private int width;
        private int height;

        public ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}

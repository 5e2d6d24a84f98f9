/*
 * Base listener registered with MeetingControlCenter for one room id. The center calls these
 * methods by reflection, matching event name and argument count. Renaming a method or changing its
 * number of parameters therefore leaves its event unmatched, and the event is only logged.
 */
package com.zennoria.meeting.app.control;

import com.zennoria.meeting.app.request.CommentCtoModel;
import com.zennoria.meeting.sdk.basis.MemberInfo;
import com.zennoria.meeting.sdk.basis.UserView;
import com.zennoria.meeting.sdk.basis.VolumeInfo;

import java.util.Map;

/**
 * The engine's room events for one room. Every callback does nothing here; a listener overrides
 * the events it needs.
 */
public class MeetingControlListener {

    /**
     * Fixed at construction; MeetingControlCenter compares it with each event's room id to decide
     * whether to deliver.
     */
    private final String roomId;

    public MeetingControlListener(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * An override must keep the exact name and parameter count, since nothing binds it to the
     * event except the reflective lookup.
     */
    public void onEngineError(int error, String message) {
    }

    public void onEngineWarning(int warning, String message) {
    }

    public void onUserViewCreated(UserView view) {
    }

    public void onVideoSizeChanged(UserView view) {
    }

    /**
     * The map is the event's argument itself, passed through unchanged.
     */
    public void onVideoStats(Map<String, MemberInfo> stats) {
    }

    public void onAudioRouteChanged(int route) {
    }

    public void onAudioChanged(String uid, int level) {
    }

    public void onVolumeChanged(VolumeInfo[] volumes) {
    }

    /**
     * The roomId parameter comes from the event's arguments and is separate from the roomId field.
     */
    public void onMeetingEnded(String roomId) {
    }

    public void onKickedByHost(String roomId, String userId) {
    }

    /**
     * Primitive parameters are filled by unboxing the event's arguments; a null or mistyped
     * argument makes invoke fail, and the center rethrows that as IllegalStateException.
     */
    public void onHostTransferred(String roomId, String from, String to, int type) {
    }

    public void onMeetingModeChanged(String clerkId, int mode) {
    }

    public void onRoomInfoChanged(String roomId, String topic, int lockCamera, int lockAudio, int lockAudioAll) {
    }

    public void onMuteByHost(String roomId, String userId, boolean muteCamera, boolean muteMike, boolean showTip) {
    }

    public void onMuteChanged(String roomId, int lockAudio, boolean isAll) {
    }

    public void onConMikeInvited(String userId) {
    }

    public void onConMikeClosed(String userId) {
    }

    public void onHandUpAgreed(String userId) {
    }

    public void onHandUpRejected(String userId) {
    }

    /**
     * Seven parameters, so the event must carry exactly seven arguments to be matched here.
     */
    public void onConMikeStatusChanged(String roomId, String userId, String uid, int cmd, int cameraStatus,
                                       int mikeStatus, int type) {
    }

    public void onConMikeQuit(String roomId, String from, String to) {
    }

    public void onUserJoined(String roomId, String userId, String uid) {
    }

    public void onUserLeft(String roomId, String userId, String uid) {
    }

    public void onUserInfoUpdated(String uid, String outerUid, String userId, int userStatus, int thermalLevel,
                                  int cameraStatus, int micStatus) {
    }

    public void onUserUpdated(String uid, String type, String data) {
    }

    public void onUserMikeOn(String uid, String userId, String nickName) {
    }

    public void onUserMikeOff(String uid, String userId, String nickName) {
    }

    /**
     * The same rule applies: four arguments, and the int index must arrive as a non-null Integer.
     */
    public void onUserMain(String sourceType, String liveSdkUid, String accessoryUid, int index) {
    }

    public void onMainScreenChanged(String roomId, String userId, String uid, int cameraStatus) {
    }

    public void onFileShareStarted(String roomId, String userId, String fileBizId, int index) {
    }

    public void onFilePageChanged(String roomId, String userId, String fileBizId, int index) {
    }

    public void onFileShareStopped(String roomId, String userId, String fileBizId, String targetId) {
    }

    public void onFileDeleted(String roomId, String userId, String fileId) {
    }

    public void onFileConverted(String roomId, String fileId, boolean success, String message) {
    }

    public void onScreenShareStarted(String roomId, String userId, String uid) {
    }

    public void onScreenShareStopped(String roomId, String userId, String uid, String targetId) {
    }

    /**
     * The message must be passed as a CommentCtoModel, or the reflective call fails.
     */
    public void onMessageReceived(String roomId, CommentCtoModel message) {
    }
}

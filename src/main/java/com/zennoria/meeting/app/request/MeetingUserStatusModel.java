/*
 * Carries one user's meeting state between responses, user lists and adapter rows. The factory
 * methods fill only what the caller knows and leave the other fields at zero, false or null; the
 * getters turn the int codes into flags. The equalXxxStatus checks each compare only the fields
 * one kind of row shows, and the getXxxPayload methods wrap that answer in a Bundle for a partial
 * redraw. equals and hashCode look only at userId, so two entries for one user stay equal while
 * their status changes.
 */
package com.zennoria.meeting.app.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.kingdee.eas.eclite.model.Me;
import com.kingdee.eas.eclite.model.PersonDetail;

import java.io.Serializable;

/**
 * One meeting user: the user id, the engine uid of the user's streams, camera and mic status
 * (0 off), con-mike status (1 on the mic), the hand-up and phone-call flags, invite times and the
 * person detail.
 * Two models are equal when their user ids are, so lists find a user by id.
 */
public class MeetingUserStatusModel implements Serializable {
    /** How long an invited user shows as being invited. */
    private static final long INVITE_MS = 30000;

    /**
     * No method here sets id; it keeps whatever a response filled in.
     */
    private String id;
    private String userId;
    /**
     * The engine uid is kept apart from userId; equality never looks at it, but equalConMikeStatus
     * does.
     */
    private String uid;
    private long lastJoinTime;
    /**
     * Server-clock millis of the last invite; 0, the default, makes isInviting false.
     */
    private long inviteTime;
    private int cameraStatus;
    private int mikeStatus;
    private int conMikeStatus;
    private int thermalLevel;
    private boolean applyMike;
    private boolean calling;
    /**
     * Local-clock millis of an invite sent from this device. Being transient, it is dropped when
     * the model is serialized, and the copy then reads 0, so isLocalInviting is false.
     */
    private transient long localInvite;
    private PersonDetail personDetail;

    public static MeetingUserStatusModel generate(String userId) {
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.userId = userId;
        return model;
    }

    public static MeetingUserStatusModel generate(String userId, PersonDetail personDetail) {
        MeetingUserStatusModel model = generate(userId);
        model.personDetail = personDetail;
        return model;
    }

    /**
     * A user on the mic with the given camera and mic status.
     */
    public static MeetingUserStatusModel generate(String userId, String uid, int cameraStatus, int mikeStatus) {
        MeetingUserStatusModel model = generate(userId);
        model.uid = uid;
        model.cameraStatus = cameraStatus;
        model.mikeStatus = mikeStatus;
        // This overload always puts the user on the mic, whatever camera and mic codes it gets.
        model.conMikeStatus = 1;
        return model;
    }

    public static MeetingUserStatusModel generate(Me me, int cameraStatus, int mikeStatus, boolean connected) {
        // The current user's wbUserId becomes userId and the Me object itself becomes the person
        // detail, so Me must be a PersonDetail type.
        MeetingUserStatusModel model = generate(me.wbUserId, me);
        model.cameraStatus = cameraStatus;
        model.mikeStatus = mikeStatus;
        model.conMikeStatus = connected ? 1 : 0;
        return model;
    }

    public static MeetingUserStatusModel generate(String userId, PersonDetail personDetail, String uid,
                                                  int thermalLevel, int cameraStatus, int conMikeStatus,
                                                  int mikeStatus) {
        MeetingUserStatusModel model = generate(userId, personDetail);
        model.uid = uid;
        model.thermalLevel = thermalLevel;
        model.cameraStatus = cameraStatus;
        model.conMikeStatus = conMikeStatus;
        model.mikeStatus = mikeStatus;
        return model;
    }

    /**
     * Con-mike commands: 1 goes on the mic, 0 leaves it; any other value is not a con-mike change.
     */
    public static boolean isValidConMikeStatus(int cmd) {
        return cmd == 0 || cmd == 1;
    }

    public static boolean isConMike(int cmd) {
        return cmd == 1;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLastJoinTime() {
        return lastJoinTime;
    }

    public boolean isConMike() {
        // Delegates to the static check, so only code 1 counts as on the mic and any other value
        // reads as off.
        return isConMike(conMikeStatus);
    }

    public boolean isHadVideo() {
        // Any nonzero camera code counts as video on, not just 1; isHadAudio treats the mic code
        // the same way.
        return cameraStatus != 0;
    }

    public boolean isHadAudio() {
        return mikeStatus != 0;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public int getMikeStatus() {
        return mikeStatus;
    }

    public void setMikeStatus(int mikeStatus) {
        this.mikeStatus = mikeStatus;
    }

    public int getConMikeStatus() {
        return conMikeStatus;
    }

    public void setConMikeStatus(int conMikeStatus) {
        this.conMikeStatus = conMikeStatus;
    }

    /**
     * The user is on a phone call, away from the meeting's media.
     */
    public boolean isCalling() {
        return calling;
    }

    public boolean isApplyMike() {
        return applyMike;
    }

    public void setApplyMike(boolean applyMike) {
        this.applyMike = applyMike;
    }

    public void setLocalInvite(long localInvite) {
        this.localInvite = localInvite;
    }

    /**
     * Invited from this device within the last 30 seconds.
     */
    public boolean isLocalInviting() {
        // Example: an invite at local time 100000 read at 125000 gives 25000 < 30000, so true; at
        // 130000 the difference equals 30000 and the result turns false.
        return localInvite > 0 && System.currentTimeMillis() - localInvite < INVITE_MS;
    }

    /**
     * Invited (by anyone) within the last 30 seconds of server time; timeDelay is local minus
     * server clock.
     */
    public boolean isInviting(long timeDelay) {
        // Example: server inviteTime 500000, local clock 512000 and timeDelay 2000 give 512000 -
        // 2000 - 500000 = 10000 < 30000, so the user is still inviting. A local clock behind the
        // server gives a negative timeDelay, which is added back the same way.
        return inviteTime > 0 && System.currentTimeMillis() - timeDelay - inviteTime < INVITE_MS;
    }

    public boolean containUserInfo() {
        return personDetail != null;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    public String getPersonName() {
        // Never null: a missing detail or name gives an empty string, while the avatar and company
        // getters return null.
        return personDetail == null || personDetail.name == null ? "" : personDetail.name;
    }

    public String getPersonAvatar() {
        return personDetail == null ? null : personDetail.getPhotoUrl();
    }

    public String getPersonCompanyName() {
        return personDetail == null ? null : personDetail.department;
    }

    /**
     * Same status on the mic row: uid, camera, mic and con-mike status.
     */
    public boolean equalConMikeStatus(MeetingUserStatusModel other) {
        // uid is compared with TextUtils.equals, so two null uids match. A null other gives false,
        // and getConMikePayload then asks for a redraw.
        return other != null && TextUtils.equals(uid, other.uid) && cameraStatus == other.cameraStatus
                && mikeStatus == other.mikeStatus && conMikeStatus == other.conMikeStatus
                && samePerson(other);
    }

    /**
     * Same status on a guest row: con-mike status, apply flag, invite state and person.
     */
    public boolean equalGuestStatus(MeetingUserStatusModel other) {
        // The invite part reads the clock on both sides, so the answer can change with time even
        // when no field changes.
        return other != null && conMikeStatus == other.conMikeStatus && applyMike == other.applyMike
                && isLocalInviting() == other.isLocalInviting() && cameraStatus == other.cameraStatus
                && mikeStatus == other.mikeStatus && samePerson(other);
    }

    /**
     * Same status on a hand-up row: apply flag and person.
     */
    public boolean equalHandUpStatus(MeetingUserStatusModel other) {
        return other != null && applyMike == other.applyMike && samePerson(other);
    }

    public Object getConMikePayload(MeetingUserStatusModel other) {
        return payload(equalConMikeStatus(other));
    }

    public Object getGuestPayload(MeetingUserStatusModel other) {
        return payload(equalGuestStatus(other));
    }

    public Object getHandUpPayload(MeetingUserStatusModel other) {
        return payload(equalHandUpStatus(other));
    }

    private boolean samePerson(MeetingUserStatusModel other) {
        // Compares the name and avatar as they are shown rather than the detail objects, so a new
        // but equal-looking detail counts as the same person. Two missing details also match: both
        // names read as empty and both avatars as null.
        return TextUtils.equals(getPersonName(), other.getPersonName())
                && TextUtils.equals(getPersonAvatar(), other.getPersonAvatar());
    }

    /** A payload that asks the row to redraw its state, or nothing when unchanged. */
    private static Bundle payload(boolean same) {
        Bundle bundle = new Bundle();
        // Both outcomes return a Bundle with the same key; only its value marks a changed row with
        // PAYLOAD_STATE.
        bundle.putString("PAYLOAD_TYPE", same ? "" : "PAYLOAD_STATE");
        return bundle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MeetingUserStatusModel)) return false;
        // Two null userIds are equal, so every model without a userId counts as the same user in
        // contains and indexOf.
        return TextUtils.equals(userId, ((MeetingUserStatusModel) o).userId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null userId hashes to 0, and equal userIds give equal hashes.
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the person detail and the times to keep the log line short.
        return "MeetingUserStatusModel{userId='" + userId + "', uid='" + uid + "', camera=" + cameraStatus
                + ", mike=" + mikeStatus + ", conMike=" + conMikeStatus + ", apply=" + applyMike + '}';
    }
}

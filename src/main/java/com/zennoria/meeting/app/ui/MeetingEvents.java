/*
 * Gathers the meeting screen's observable values in one object, with no logic of its own. Each
 * field is a ThreadMutableLiveData, a FilterLiveData or a ListThreadMutableLiveData built at
 * declaration, and each getter returns that same instance. Writers elsewhere set values on these
 * holders, and screens observe the objects they get back, so both sides must reach them through
 * one MeetingEvents. No method reassigns a field, so a getter never returns null. Some getters
 * expose FilterLiveData as its own type, while others hide it behind ThreadMutableLiveData.
 */
package com.zennoria.meeting.app.ui;

import androidx.core.util.Pair;

import com.kingdee.eas.eclite.model.PersonDetail;
import com.galvonex.livedata.FilterLiveData;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.zennoria.meeting.app.helper.MeetingUserManager;
import com.zennoria.meeting.app.request.CommentCtoModel;
import com.zennoria.meeting.app.request.MeetingPrivacy;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.request.ShareGroupCtoModel;
import com.zennoria.meeting.app.ui.info.CameraStatusInfo;
import com.zennoria.meeting.app.ui.info.DialogParams;
import com.zennoria.meeting.app.ui.info.ShareItem;
import com.zennoria.meeting.app.ui.info.UpdateUser;
import com.zennoria.meeting.app.ui.info.UserRef;
import com.zennoria.meeting.app.ui.main.live.comment.ListThreadMutableLiveData;
import com.zennoria.meeting.sdk.basis.MemberInfo;

import java.util.List;
import java.util.Map;

/**
 * Holder of the meeting screen's observable state. Each holder is created once and never replaced,
 * so observers and writers always share it.
 */
public class MeetingEvents {
    private ThreadMutableLiveData<Integer> dialogIndex = new ThreadMutableLiveData<>();
    private FilterLiveData<Boolean> filterVisible = new FilterLiveData<>();
    private ThreadMutableLiveData<Boolean> cameraOn = new ThreadMutableLiveData<>();
    /**
     * The mic state is an Integer code, while cameraOn is a plain Boolean.
     */
    private ThreadMutableLiveData<Integer> mikeState = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<Boolean> connected = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Integer> speakerState = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Integer> mikeVolume = new ThreadMutableLiveData<>();
    /**
     * The whole Map is one value of the holder, not one holder per key.
     */
    private ThreadMutableLiveData<Map<String, Integer>> volumeMap = new ThreadMutableLiveData<>();
    /**
     * Maps string keys to MemberInfo objects of the meeting SDK, also held as a single value.
     */
    private ThreadMutableLiveData<Map<String, MemberInfo>> personMap = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<String> meetingTitle = new ThreadMutableLiveData<>();
    /**
     * Its getter exposes it as a FilterLiveData, as do the getters of finishScreen, fatalError,
     * inputText, pendingText, infoState and pageRange. Every other getter returns the
     * ThreadMutableLiveData base type.
     */
    private FilterLiveData<String> recordTime = new FilterLiveData<>();
    /**
     * A FilterLiveData behind the base type.
     */
    private ThreadMutableLiveData<UpdateUser> hostUpdate = new FilterLiveData<>();
    /**
     * Like hostUpdate, this is a FilterLiveData behind the base type.
     */
    private ThreadMutableLiveData<UpdateUser> guestUpdate = new FilterLiveData<>();
    /**
     * This holder and ownerUpdate are plain ThreadMutableLiveData instances, unlike hostUpdate and
     * guestUpdate, although all four carry UpdateUser.
     */
    private ThreadMutableLiveData<UpdateUser> speakerUpdate = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Boolean> selfHost = new ThreadMutableLiveData<>();
    private FilterLiveData<Boolean> finishScreen = new FilterLiveData<>();
    private FilterLiveData<String> fatalError = new FilterLiveData<>();
    private FilterLiveData<String> inputText = new FilterLiveData<>();
    private FilterLiveData<String> pendingText = new FilterLiveData<>();
    private FilterLiveData<DialogParams> infoState = new FilterLiveData<>();
    private ThreadMutableLiveData<UpdateUser> ownerUpdate = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Boolean> debugEnabled = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<ShareItem> infoItem = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Integer> rowIndex = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Integer> colIndex = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Integer> lastIndex = new ThreadMutableLiveData<>();
    /**
     * Holds an androidx Pair of two Integers, read through first and second.
     */
    private FilterLiveData<Pair<Integer, Integer>> pageRange = new FilterLiveData<>();
    private ThreadMutableLiveData<String> sharerName = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Integer> spinAngle = new ThreadMutableLiveData<>();

    /**
     * conMikeUsers, allUsers, applicants and bannedUsers all carry lists of
     * MeetingUserStatusModel. Its equals compares only userId, so contains or indexOf on any of
     * these lists finds a user whatever the user's status.
     */
    private ThreadMutableLiveData<List<MeetingUserStatusModel>> conMikeUsers = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<List<MeetingUserStatusModel>> allUsers = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<UserRef> infoCard = new ThreadMutableLiveData<>();
    /**
     * Carries a MeetingUserManager.MeetingUserLists as a single value.
     */
    private ThreadMutableLiveData<MeetingUserManager.MeetingUserLists> stateEvent = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Integer> callingState = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Boolean> handRaised = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<List<MeetingUserStatusModel>> applicants = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Boolean> joinPending = new ThreadMutableLiveData<>();
    /**
     * A Pair of two Booleans, written together so an observer sees both in one change.
     */
    private ThreadMutableLiveData<Pair<Boolean, Boolean>> toggleState = new ThreadMutableLiveData<>();

    /**
     * Carries the whole ShareGroupCtoModel card, whose fields can only be read.
     */
    private ThreadMutableLiveData<ShareGroupCtoModel> shareGroup = new ThreadMutableLiveData<>();

    /**
     * The getter sits above its field. Java runs field initializers when the object is
     * constructed, whatever their place in the source, so this getter never sees a null holder.
     */
    public ThreadMutableLiveData<Boolean> getApplicantsWaiting() {
        return applicantsWaiting;
    }

    private ThreadMutableLiveData<Boolean> applicantsWaiting = new ThreadMutableLiveData<>();

    /**
     * lockedFlag and endedFlag are also declared below their getters, and they too are built with
     * the object.
     */
    public ThreadMutableLiveData<Boolean> getLockedFlag() {
        return lockedFlag;
    }

    public ThreadMutableLiveData<Boolean> getEndedFlag() {
        return endedFlag;
    }

    private ThreadMutableLiveData<Boolean> lockedFlag = new ThreadMutableLiveData<>();
    private ThreadMutableLiveData<Boolean> endedFlag = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<CameraStatusInfo> actionInfo = new ThreadMutableLiveData<>();

    /**
     * Pairs an Integer with a Boolean in one value.
     */
    private ThreadMutableLiveData<Pair<Integer, Boolean>> indexFlag = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<Boolean> loadingFlag = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<MeetingPrivacy> privacy = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<String> meetingName = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<Boolean> permissionGranted = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<Boolean> sendEnabled = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<List<MeetingUserStatusModel>> bannedUsers = new ThreadMutableLiveData<>();

    /**
     * A single String, whereas bannedUsers holds whole user models.
     */
    private ThreadMutableLiveData<String> unbannedUser = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<Boolean> micAllowed = new ThreadMutableLiveData<>();

    /**
     * Pairs an Integer with a list of PersonDetail, so one write carries both.
     */
    private ThreadMutableLiveData<Pair<Integer, List<PersonDetail>>> memberPage = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<Integer> commentMuteState = new ThreadMutableLiveData<>();

    /**
     * The only ListThreadMutableLiveData here; it carries CommentCtoModel items, and its getter
     * returns that subtype.
     */
    private ListThreadMutableLiveData<CommentCtoModel> comments = new ListThreadMutableLiveData<>();

    private ThreadMutableLiveData<String> commentDraft = new ThreadMutableLiveData<>();

    private ThreadMutableLiveData<Boolean> commentEnabled = new ThreadMutableLiveData<>();

    /**
     * Pairs a String with an Integer in one value.
     */
    private ThreadMutableLiveData<Pair<String, Integer>> nameCount = new ThreadMutableLiveData<>();

    public ThreadMutableLiveData<Boolean> getConnected() {
        return connected;
    }

    public ThreadMutableLiveData<Boolean> getCameraOn() {
        return cameraOn;
    }


    public ThreadMutableLiveData<Integer> getMikeState() {
        return mikeState;
    }

    public ThreadMutableLiveData<Integer> getSpeakerState() {
        return speakerState;
    }


    public ThreadMutableLiveData<Integer> getMikeVolume() {
        return mikeVolume;
    }

    public ThreadMutableLiveData<String> getMeetingTitle() {
        return meetingTitle;
    }

    public FilterLiveData<String> getRecordTime() {
        return recordTime;
    }

    /**
     * Returns the FilterLiveData under its base type, so a caller needs a cast to reach anything
     * only FilterLiveData has.
     */
    public ThreadMutableLiveData<UpdateUser> getHostUpdate() {
        return hostUpdate;
    }

    /**
     * The same base-type view as getHostUpdate, over another FilterLiveData.
     */
    public ThreadMutableLiveData<UpdateUser> getGuestUpdate() {
        return guestUpdate;
    }

    public ThreadMutableLiveData<UpdateUser> getSpeakerUpdate() {
        return speakerUpdate;
    }

    public FilterLiveData<Boolean> getFinishScreen() {
        return finishScreen;
    }

    public ThreadMutableLiveData<Map<String, Integer>> getVolumeMap() {
        return volumeMap;
    }

    public FilterLiveData<String> getFatalError() {
        return fatalError;
    }

    public FilterLiveData<String> getInputText() {
        return inputText;
    }

    public ThreadMutableLiveData<Map<String, MemberInfo>> getPersonMap() {
        return personMap;
    }

    public FilterLiveData<String> getPendingText() {
        return pendingText;
    }

    public ThreadMutableLiveData<Pair<Integer, Boolean>> getIndexFlag() {
        return indexFlag;
    }

    public ThreadMutableLiveData<Boolean> getLoadingFlag() {
        return loadingFlag;
    }

    public ThreadMutableLiveData<MeetingPrivacy> getPrivacy() {
        return privacy;
    }

    public ThreadMutableLiveData<String> getMeetingName() {
        return meetingName;
    }

    public ThreadMutableLiveData<Boolean> getPermissionGranted() {
        return permissionGranted;
    }

    public ThreadMutableLiveData<List<MeetingUserStatusModel>> getBannedUsers() {
        return bannedUsers;
    }

    public ThreadMutableLiveData<String> getUnbannedUser() {
        return unbannedUser;
    }

    public ThreadMutableLiveData<Boolean> getMicAllowed() {
        return micAllowed;
    }

    public ThreadMutableLiveData<Pair<Integer, List<PersonDetail>>> getMemberPage() {
        return memberPage;
    }

    public ThreadMutableLiveData<Integer> getCommentMuteState() {
        return commentMuteState;
    }

    public ListThreadMutableLiveData<CommentCtoModel> getComments() {
        return comments;
    }

    public ThreadMutableLiveData<String> getCommentDraft() {
        return commentDraft;
    }

    public ThreadMutableLiveData<Boolean> getCommentEnabled() {
        return commentEnabled;
    }

    public ThreadMutableLiveData<Boolean> getSendEnabled() {
        return sendEnabled;
    }

    public ThreadMutableLiveData<Pair<String, Integer>> getNameCount() {
        return nameCount;
    }

    public FilterLiveData<DialogParams> getInfoState() {
        return infoState;
    }

    public ThreadMutableLiveData<UpdateUser> getOwnerUpdate() {
        return ownerUpdate;
    }

    public ThreadMutableLiveData<Boolean> getDebugEnabled() {
        return debugEnabled;
    }

    public ThreadMutableLiveData<ShareItem> getInfoItem() {
        return infoItem;
    }

    public ThreadMutableLiveData<Integer> getRowIndex() {
        return rowIndex;
    }

    public ThreadMutableLiveData<Integer> getColIndex() {
        return colIndex;
    }

    public FilterLiveData<Pair<Integer, Integer>> getPageRange() {
        return pageRange;
    }

    public ThreadMutableLiveData<String> getSharerName() {
        return sharerName;
    }

    public ThreadMutableLiveData<Integer> getSpinAngle() {
        return spinAngle;
    }

    public ThreadMutableLiveData<Boolean> getSelfHost() {
        return selfHost;
    }

    public ThreadMutableLiveData<Integer> getLastIndex() {
        return lastIndex;
    }

    public ThreadMutableLiveData<List<MeetingUserStatusModel>> getConMikeUsers() {
        return conMikeUsers;
    }

    public ThreadMutableLiveData<List<MeetingUserStatusModel>> getAllUsers() {
        return allUsers;
    }

    public ThreadMutableLiveData<UserRef> getInfoCard() {
        return infoCard;
    }

    public ThreadMutableLiveData<MeetingUserManager.MeetingUserLists> getStateEvent() {
        return stateEvent;
    }

    public ThreadMutableLiveData<Integer> getCallingState() {
        return callingState;
    }

    public ThreadMutableLiveData<Boolean> getHandRaised() {
        return handRaised;
    }

    public ThreadMutableLiveData<List<MeetingUserStatusModel>> getApplicants() {
        return applicants;
    }

    public ThreadMutableLiveData<Boolean> getJoinPending() {
        return joinPending;
    }

    public ThreadMutableLiveData<Pair<Boolean, Boolean>> getToggleState() {
        return toggleState;
    }

    public ThreadMutableLiveData<Integer> getDialogIndex() {
        return dialogIndex;
    }

    public ThreadMutableLiveData<ShareGroupCtoModel> getShareGroup() {
        return shareGroup;
    }

    public ThreadMutableLiveData<CameraStatusInfo> getActionInfo() {
        return actionInfo;
    }

}

/*
 * Runs the state of one meeting screen as an AndroidViewModel. It joins or reattaches to a meeting
 * through the shared MeetingManager, MeetingControlCenter and a set of helpers, and publishes what
 * the UI shows through the LiveData holder MeetingEvents. The activity builds it once with create
 * and later reads it with obtain, then calls start; start either reattaches to a session that is
 * already joined or runs the engine join and, once that succeeds, startMeeting. Engine callbacks
 * arrive in EngineEventHandler and meeting callbacks in MeetingEventHandler. Those handlers and
 * the MeetingStateListener replies to media toggles recompute connection, camera and mic state
 * through updateConnectState, updateMikeState and updateUserStatus.
 */
package com.zennoria.meeting.app.ui;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kdweibo.android.util.ResourceUtils;
import com.kingdee.eas.eclite.model.Me;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.galvonex.alert.SystemAlertCallbacks;
import com.galvonex.common.util.alert.SystemAlertHelper;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.meeting.common.center.MeetingNotifyCenter;
import com.galvonex.meeting.common.helper.PersonSyncHelper;
import com.galvonex.meeting.common.model.PersonInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.dialog.MeetingDialogManager;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.control.MeetingControlListener;
import com.zennoria.meeting.app.helper.InvitedUserHelper;
import com.zennoria.meeting.app.helper.MeetingActionHelper;
import com.zennoria.meeting.app.helper.MeetingEventListener;
import com.zennoria.meeting.app.helper.MeetingJoinHelper;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.helper.MeetingMediaController;
import com.zennoria.meeting.app.helper.MeetingShareManager;
import com.zennoria.meeting.app.helper.MeetingUserManager;
import com.zennoria.meeting.app.helper.UserListPresenter;
import com.zennoria.meeting.app.helper.VideoHelper;
import com.zennoria.meeting.app.request.JoinCtoModel;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.request.MeetingStateRequest;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.apply.ApplyHelper;
import com.zennoria.meeting.app.ui.attendee.LiveAttendeeDialogFragment;
import com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment;
import com.zennoria.meeting.app.ui.info.DialogParams;
import com.zennoria.meeting.app.ui.info.ShareItem;
import com.zennoria.meeting.app.ui.info.UpdateUser;
import com.zennoria.meeting.app.ui.main.live.comment.CommentHelper;
import com.zennoria.meeting.sdk.basis.DeviceControl;
import com.zennoria.meeting.sdk.basis.EngineConfig;
import com.zennoria.meeting.sdk.basis.MemberInfo;
import com.zennoria.meeting.sdk.basis.ScreenSizes;
import com.zennoria.meeting.sdk.basis.UserView;
import com.zennoria.meeting.sdk.basis.VolumeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingViewModel extends AndroidViewModel implements MeetingContext {
    static final String TAG = "MeetingViewModel";
    /**
     * Engine from the control center, kept for the join in start, for the live-meeting setup in
     * handleEstablish and for switchCamera.
     */
    DeviceControl engine;
    MeetingCtoModel meetingModel;
    MeetingMediaController mediaController;
    MeetingShareManager shareManager;
    /**
     * Single holder of all LiveData this model writes; it is handed to the UI and the helpers
     * through getEvents.
     */
    MeetingEvents viewData = new MeetingEvents();
    /**
     * True when this screen started the meeting. It picks the startMeeting branch, seeds endedFlag
     * in start and is passed to the join.
     */
    boolean hostMeeting;
    private UserListPresenter attendeeHelper;
    private VideoHelper videoHelper;
    private PersonSyncHelper personSyncHelper = new PersonSyncHelper();
    private ApplyHelper applyHelper;
    private CommentHelper commentHelper;
    private SystemAlertHelper systemAlertHelper = new SystemAlertHelper();
    private MeetingJoinHelper joinHelper = new MeetingJoinHelper();
    private EngineEventHandler engineListener;
    private MeetingEventHandler eventListener = new MeetingEventHandler();
    private MeetingUserManager userStatusHelper;
    private InvitedUserHelper inviteHelper;
    /**
     * Set when the session was already joined before this model existed; start then skips the
     * engine join and only restores state.
     */
    private boolean alreadyJoined;
    private MeetingActionHelper statusHelper;
    /**
     * One-shot marker: readyShowCommentEdit sets it and the next changeViewHeight sends it along
     * and clears it.
     */
    private boolean flagComment;
    /**
     * Starts true; setControlShow mirrors each change into loadingFlag.
     */
    private boolean controlShow = true;

    public MeetingViewModel(@NonNull Application application, boolean hostMeeting,
                            boolean joined, MeetingCtoModel meetingCtoModel) {
        super(application);
        this.hostMeeting = hostMeeting;
        this.alreadyJoined = joined;
        // meetingModel must be assigned first, because the engine listener and the video helper
        // below are both keyed by its room id.
        meetingModel = MeetingManager.getInstance().joinMeeting(meetingCtoModel);
        engine = MeetingControlCenter.getInstance().getDeviceControl();
        engineListener = new EngineEventHandler(meetingModel.getRoomId());
        registerListeners();
        mediaController = MeetingManager.getInstance().getMediaController();
        attendeeHelper = new UserListPresenter(this);
        inviteHelper = new InvitedUserHelper(this);
        videoHelper = new VideoHelper(meetingModel.getRoomId());
        videoHelper.setStatsCallback(new VideoStatsListener());
        shareManager = new MeetingShareManager(this);
        userStatusHelper = new MeetingUserManager(this);
        userStatusHelper.setConMikeListener(new AudioListListener());
        // Audio meetings get per-list updates and video meetings get the flat all-users list; a
        // meeting that is neither gets neither listener.
        if (isAudioMeeting()) {
            userStatusHelper.setDataListener(new AudioUserListener());
        } else if (meetingModel.isVideoMeeting()) {
            userStatusHelper.setAllUsersListener(new VideoUserListener());
        }
        userStatusHelper.setInviteListener(new UserListUpdateListener());
        statusHelper = new MeetingActionHelper(this);
        applyHelper = new ApplyHelper(this);
        applyHelper.setListener(new ApplyListener());
        commentHelper = new CommentHelper(this);
    }

    /**
     * Only returns an instance already built by create for this activity. This class has no
     * Application-only constructor, so the default factory cannot build it.
     */
    public static MeetingViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(MeetingViewModel.class);
    }

    /**
     * The factory fields must be set before get runs. If the activity's store already holds a
     * MeetingViewModel, get returns that instance and these arguments are not used.
     */
    public static MeetingViewModel create(FragmentActivity activity,
                                          boolean hostMeeting,
                                          boolean joined,
                                          MeetingCtoModel model) {
        MeetingViewModelFactory factory = new MeetingViewModelFactory(activity.getApplication());
        factory.hostMeeting = hostMeeting;
        factory.alreadyJoined = joined;
        factory.meetingModel = model;
        return ViewModelProviders.of(activity, factory).get(MeetingViewModel.class);
    }

    // 1 or 2 depending on how the rotated frame's width compares to its height
    private int orientationOf(UserView userView) {
        if (userView == null) return 1;
        // Worked example: rotation 90 with 640x480 gives false XOR true, so 1; rotation 0 with
        // 640x480 gives true XOR true, so 2; a null view gives 1.
        boolean landscape = userView.getRotation() == 0 || userView.getRotation() == 180;
        landscape ^= userView.getWidth() > userView.getHeight();
        return landscape ? 1 : 2;
    }

    /**
     * Registers the engine handler with the control center and the meeting handler with the
     * meeting manager; unregisterListeners removes the same two objects.
     */
    private void registerListeners() {
        MeetingControlCenter.getInstance().addListener(engineListener);
        MeetingManager.getInstance().addListener(eventListener);
    }

    private void unregisterListeners() {
        LogSdk.d(TAG, "cleanListener: ");
        MeetingControlCenter.getInstance().removeListener(engineListener);
        MeetingManager.getInstance().removeListener(eventListener);
    }

    /**
     * Called from start before any join. It publishes the current media state, starts the attendee
     * count at 1 and fetches the host's person record so the title can be set when it loads.
     */
    private void initViews() {
        updateConnectState();
        updateMikeState();

        // Speaker codes: 0 when the route is locked, otherwise 1 if speaking through the speaker
        // is allowed and 2 if not.
        viewData.getSpeakerState().setValue(mediaController.isLocked() ? 0 : mediaController.isSpeakAllowed() ? 1 : 2);
        attendeeHelper.setTotalCount(1);
        personSyncHelper.fetchPerson(meetingModel.getHostUserId(), new PersonSyncHelper.Callback() {
            @Override
            public void onPersonLoaded(PersonInfo infoOfPerson) {
                viewData.getMeetingTitle().setValue(infoOfPerson.getPersonDetail().name);
            }
        });
    }

    /**
     * Runs after a successful join. The host refreshes the notify center, toggles its main media
     * and loads any invitees; everyone else only refreshes the attendee list.
     */
    final void startMeeting() {
        MeetingManager.getInstance().start();
        if (hostMeeting) {
            MeetingNotifyCenter.getInstance().refresh();
            mediaController.toggleMainMedia(new MeetingStateListener());
            // Skipped for an empty invitee list, so the invite helper is only asked when there is
            // someone to load.
            if (!meetingModel.getInviteeUserIds().isEmpty())
                inviteHelper.loadInvitedUsers(meetingModel.getInviteeUserIds());
        } else {
            attendeeHelper.refreshAll();
        }
    }

    /**
     * Publishes the connection state and the camera state. updateMikeState rewrites the same
     * connection state, so calling both is harmless.
     */
    final void updateConnectState() {
        viewData.getConnected().setValue(mediaController.isConnected());
        viewData.getCameraOn().setValue(mediaController.isCameraOn());
    }

    /**
     * Mike codes: 1 when the mic is on; otherwise 0, except for a non-host who is not connected in
     * host mode, who gets 2, or 3 while a hand is raised.
     */
    final void updateMikeState() {
        viewData.getConnected().setValue(mediaController.isConnected());

        if (mediaController.isMicOn()) viewData.getMikeState().setValue(1);
        else {
            int index = 0;
            // Example: mic off, host mode, not connected, not host, hand raised gives 3; the same
            // user with no hand raised gives 2; the host in that state gives 0.
            if (meetingModel.isHostMode() && !mediaController.isConnected() && !meetingModel.isHost()) {
                if (mediaController.isHandRaised()) index = 3;
                else index = 2;
            }
            viewData.getMikeState().setValue(index);
        }
    }

    /**
     * Builds the local user's status from the media controller and feeds the same model, in order,
     * to the user manager, the action helper and the share manager.
     */
    private void updateUserStatus() {
        // Sharing one's own file counts as connected even when the media link is not connected.
        boolean catchConnect = mediaController.isConnected() || shareManager.isSelfFileSharer();
        MeetingUserStatusModel model = MeetingUserStatusModel.generate(Me
                .get(), mediaController.isCameraOn() ? 1 : 0, mediaController
                .isMicOn() ? 1 : 0, catchConnect);
        model.setUid(meetingModel.getUserInfo().getUid());
        userStatusHelper.updateStatus(model);
        statusHelper.updateConMike(model);
        shareManager.onUserStatusChanged(model);
    }

    /**
     * Unlike updateUserStatus, this always reports connected and only updates the user manager. It
     * sets no uid and does not notify statusHelper or shareManager.
     */
    private void updateSelfStatus() {
        MeetingUserStatusModel model = MeetingUserStatusModel.generate(Me
                .get(), mediaController.isCameraOn() ? 1 : 0, mediaController
                .isMicOn() ? 1 : 0, true);
        userStatusHelper.updateStatus(model);
    }

    /**
     * Skipped while a join is in progress or a local call is active. Once the alert check reports
     * back, the dialog manager is shown and finishScreen is set, whatever goAhead and success
     * are.
     */
    public void showAlertIfNeeded(FragmentActivity activity) {
        if (joinHelper.isJoining()) return;
        if (MeetingManager.getInstance().isCalling()) return;
        systemAlertHelper.checkAlert(activity, new SystemAlertCallbacks.SimpleAlertCallback() {
            @Override
            public void onAlertResult(boolean goAhead, boolean success) {
                super.onAlertResult(goAhead, success);
                MeetingDialogManager.getInstance().show();
                viewData.getFinishScreen().setValue(true);
            }
        });
    }

    /**
     * Looks up the user's current view in the meeting manager and maps it through orientationOf,
     * so an unknown uid yields 1.
     */
    public int getOrientationById(String uid) {
        return orientationOf(MeetingManager.getInstance().getUserView(uid));
    }

    /**
     * Reads only the cached person detail and does not fetch; a missing detail or missing photo
     * URL both fall back to an empty string.
     */
    public String getPhotoUrl(String okId) {
        PersonDetail personDetail = personSyncHelper.getPersonDetail(okId);
        if (personDetail != null && personDetail.getPhotoUrl() != null) {
            return personDetail.getPhotoUrl();
        }
        return "";
    }

    /**
     * Dialog index chosen by role: a host gets 8 in a live meeting and 1 otherwise, and any
     * non-host gets 12.
     */
    public void updateMeetingMenu() {
        if (meetingModel.isHost()) {
            if (meetingModel.isLiveMeeting()) viewData.getDialogIndex().setValue(8);
            else viewData.getDialogIndex().setValue(1);
        } else viewData.getDialogIndex().setValue(12);
    }

    /**
     * Passes the meeting's current related group id along with the choice, so the join helper can
     * compare the two.
     */
    public void updateRelateGroup(String gid, boolean selected) {
        joinHelper.setRelateGroup(gid, selected, meetingModel.getRelateGroupId());
    }

    @Override
    public MeetingEvents getEvents() {
        return viewData;
    }

    @Override
    public PersonSyncHelper getCommonHelper() {
        return personSyncHelper;
    }

    @Override
    public MeetingActionHelper getMeetingHelper() {
        return statusHelper;
    }

    @Override
    public InvitedUserHelper getInvitedUserHelper() {
        return inviteHelper;
    }

    @Override
    public MeetingUserManager getUserManager() {
        return userStatusHelper;
    }

    @Override
    public ApplyHelper getApplyHelper() {
        return applyHelper;
    }

    @Override
    public MeetingCtoModel getMeeting() {
        return meetingModel;
    }

    @Override
    public MeetingMediaController getMediaController() {
        return mediaController;
    }

    @Override
    public MeetingShareManager getShareManager() {
        return shareManager;
    }

    @Override
    public UserListPresenter getUserListPresenter() {
        return attendeeHelper;
    }

    @Override
    public VideoHelper getSettingsHelper() {
        return videoHelper;
    }

    /**
     * Closes the mic, then republishes the mike state and the user status so the UI and the other
     * participants' lists follow; toggleMike uses this when the mic is on.
     */
    public void refreshAudio() {
        mediaController.closeMic();
        updateMikeState();
        updateUserStatus();
    }

    /**
     * Calling state 0 is the same value start uses for an already-joined session outside a call.
     */
    public void resetMeeting() {
        MeetingManager.getInstance().resumeAfterCall();
        viewData.getCallingState().setValue(0);
    }

    /**
     * Flips the control visibility through updateControlShow, so loadingFlag is updated, and then
     * copies the new value into sendEnabled.
     */
    public void askUpdateControlShow() {
        LogSdk.d(TAG, "askUpdateControlShow: ");
        updateControlShow();
        viewData.getSendEnabled().setValue(controlShow);
    }

    public void updateControlShow() {
        LogSdk.d(TAG, "updateControlShow: ");
        setControlShow(!controlShow);
    }

    public boolean isControlShow() {
        return controlShow;
    }

    /**
     * Audio meetings toggle only the mic and live meetings toggle mic and camera together; other
     * meeting types do nothing here.
     */
    public void applyMike() {
        if (meetingModel.isAudioMeeting()) mediaController.toggleMic(new MeetingStateListener());
        else if (meetingModel.isLiveMeeting())
            mediaController.toggleMicAndCamera(new MeetingStateListener());
    }

    /**
     * The base listener turns auto share off when the hand raise fails; this override adds turning
     * it on when it succeeds.
     */
    public void requestHostMode() {
        mediaController.toggleHandRaise(new MeetingStateListener() {
            @Override
            public void onHandRaiseResult(boolean success) {
                super.onHandRaiseResult(success);
                if (success) shareManager.setAutoShare(true);
            }
        });
    }

    public void toggleCamera() {
        if (mediaController.isCameraOn()) {
            closeCamera();
        } else {
            mediaController.toggleCamera(new MeetingStateListener());
        }
    }

    /**
     * Order of checks: mic on closes it; a connected user toggles the mic; in host mode the host
     * toggles the mic while others raise a hand; otherwise the mic is toggled directly.
     */
    public void toggleMike() {
        if (mediaController.isMicOn()) {
            refreshAudio();
        } else if (mediaController.isConnected()) {
            mediaController.toggleMic(new MeetingStateListener());
        } else if (meetingModel.isHostMode()) {
            if (meetingModel.isHost()) mediaController.toggleMic(new MeetingStateListener());
            else mediaController.toggleHandRaise(new MeetingStateListener());
        } else {
            mediaController.toggleMic(new MeetingStateListener());
        }
    }

    /**
     * A connected user is shown the dialog from showNoMike instead of disconnecting at once; an
     * unconnected user raises a hand.
     */
    public void toggleConnect() {
        if (mediaController.isConnected()) {
            showNoMike();
        } else {
            mediaController.toggleHandRaise(new MeetingStateListener());
        }
    }

    public void showNoMike() {
        viewData.getDialogIndex().setValue(10);
    }

    /**
     * RefreshCallback resets media and republishes state after the attendee state is applied.
     */
    public void refreshAttendees() {
        attendeeHelper.applyState(new RefreshCallback());
    }

    /**
     * Requests the opposite of the current permission, then reads the controller again, so the
     * published state and the message follow what the controller reports after the request.
     */
    public void toggleSpeaker() {
        if (!mediaController.isLocked()) {
            mediaController.requestSpeakAllowed(!mediaController.isSpeakAllowed());
            viewData.getSpeakerState().setValue(mediaController.isSpeakAllowed() ? 1 : 2);
            viewData.getPendingText()
                    .setValue(ResourceUtils.getString(mediaController.isSpeakAllowed() ?
                            R.string.meeting_toast_route_to_speaker : R.string
                            .meeting_toast_route_to_earpiece));
        } else {
            viewData.getPendingText()
                    .setValue(ResourceUtils.getString(R.string
                            .meeting_toast_speaker_disable));
        }
    }

    /**
     * The return value of toggleStats alone decides the published flag and the message.
     */
    public void toggleDebug() {
        if (videoHelper.toggleStats()) {
            viewData.getDebugEnabled().setValue(true);
            viewData.getPendingText().setValue("debug is open");
        } else {
            viewData.getDebugEnabled().setValue(false);
            viewData.getPendingText().setValue("debug is close");
        }
    }

    /**
     * Marks the manager as leaving before destroying it; unlike close, this does not end the
     * meeting or finish the screen.
     */
    public void destroyMeeting() {
        unregisterListeners();
        MeetingManager.getInstance().setLeaving(true).destroy();
    }

    /**
     * Live meetings open dialog 7 when the local user holds host mode and load the share group
     * otherwise; every other meeting opens dialog 6.
     */
    public void showMenu() {
        if (meetingModel.isLiveMeeting()) {
            if (meetingModel.isMyHostMode()) viewData.getDialogIndex().setValue(7);
            else attendeeHelper.loadShareGroup();
        } else viewData.getDialogIndex().setValue(6);
    }

    public BottomSheetDialogFragment createAttendeeDialog() {
        if (meetingModel.isLiveMeeting()) return LiveAttendeeDialogFragment.Companion.newInstance();
        return MeetingAttendeeDialogFragment.newInstance();
    }

    public CommentHelper getCommentHelper() {
        return commentHelper;
    }

    /**
     * Example: after readyShowCommentEdit the next height change publishes (height, true) and any
     * later one publishes (height, false) until the flag is set again.
     */
    public void changeViewHeight(int height) {
        viewData.getIndexFlag().setValue(Pair.create(height, flagComment));
        flagComment = false;
    }

    /**
     * Ends the meeting for the manager, unlike exit and destroyMeeting, and asks the screen to
     * finish.
     */
    public void close() {
        unregisterListeners();
        MeetingManager.getInstance().endAndDestroy();
        viewData.getFinishScreen().setValue(true);
    }

    public void closeCamera() {
        mediaController.closeCamera();
        updateConnectState();
        updateUserStatus();
    }

    /**
     * Does nothing when the requested mode equals the current one; otherwise it hands the change
     * to the user list presenter as a hands-up change.
     */
    public void setHostMode(boolean host) {
        if (host == meetingModel.isHostMode()) return;
        attendeeHelper.setHandsUp(host);
    }

    /**
     * Leaves without ending the meeting and without setting the leaving flag or finishing the
     * screen.
     */
    public void exit() {
        unregisterListeners();
        MeetingManager.getInstance().destroy();
    }

    @Override
    public String getRoomId() {
        return meetingModel.getRoomId();
    }

    public String getTitle() {
        return meetingModel.getMeetingName();
    }

    public boolean isAudioMeeting() {
        return meetingModel.isAudioMeeting();
    }

    public boolean isHost() {
        return meetingModel.isHost();
    }

    public boolean isHostMode() {
        return meetingModel.isHostMode();
    }

    /**
     * Every result goes to both helpers; the alert helper receives only the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        systemAlertHelper.handleResult(requestCode);
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCleared() {
        unregisterListeners();
        // A join still in progress when the model is cleared is ended and destroyed rather than
        // left running.
        if (joinHelper.isJoining()) MeetingManager.getInstance().endAndDestroy();
        attendeeHelper.release();
        videoHelper.release();
        personSyncHelper.clear();
        shareManager.release();
        joinHelper.release();
        userStatusHelper.release();
        applyHelper.release();
        commentHelper.release();
        super.onCleared();
    }

    public void setControlShow(boolean show) {
        LogSdk.d(TAG, "updateControlShow: " + show);
        controlShow = show;
        viewData.getLoadingFlag().setValue(this.controlShow);
    }

    public void readyShowCommentEdit() {
        flagComment = true;
    }

    /**
     * Fills a missing person detail from the cache only; a cache miss leaves it null. The result
     * is whatever copyConMikeStatus returns.
     */
    public MeetingUserStatusModel fillUserStatus(MeetingUserStatusModel model) {
        if (model.getPersonDetail() == null)
            model.setPersonDetail(personSyncHelper.getPersonDetail(model.getUserId()));
        return userStatusHelper.copyConMikeStatus(model);
    }

    /**
     * Entry point after creation. It resets the share item, seeds endedFlag with hostMeeting and
     * the name, sets up per-type helpers and publishes the initial views, then reattaches or
     * joins.
     */
    public void start() {
        viewData.getInfoItem().setValue(new ShareItem());
        viewData.getEndedFlag().setValue(hostMeeting);
        viewData.getMeetingName().setValue(meetingModel.getMeetingName());
        // Live meetings start comments and follow video size changes; other meetings publish self
        // status only for the creator or when the local user holds host mode.
        if (meetingModel.isLiveMeeting()) {
            commentHelper.start();
            commentHelper.addTipMessage();
            videoHelper.setSizeCallback(new VideoSizeListener());
        } else if (hostMeeting || meetingModel.isMyHostMode()) {
            updateSelfStatus();
        }
        initViews();
        // For an already-joined session, calling state 1 means rejoining and 2 means in a call. 0
        // means a plain reopen, which also reloads room status and the attendee list.
        if (alreadyJoined) {
            if (MeetingManager.getInstance().isCalling()) {
                if (MeetingManager.getInstance().isRejoining()) viewData.getCallingState().setValue(1);
                else viewData.getCallingState().setValue(2);
            } else {
                viewData.getCallingState().setValue(0);
                attendeeHelper.loadRoomStatus();
                attendeeHelper.refreshAll();
            }
        } else {
            // The join uses the meeting's SDK token, provider room id, own uid and the large and
            // small screen sizes taken from the meeting model.
            EngineConfig engineConfig = new EngineConfig();
            engineConfig.setToken(meetingModel.getSdkToken().getValue());
            engineConfig.setProviderRoomId(meetingModel.getSdk().getProviderRoomId());
            engineConfig.setUid(meetingModel.getUserInfo().getUid());
            ScreenSizes screenSizes = new ScreenSizes(meetingModel.getLargeScreen().getWidth(),
                    meetingModel.getLargeScreen().getHeight(),
                    meetingModel.getSmallScreen().getWidth(), meetingModel.getSmallScreen()
                    .getHeight());
            joinHelper.join(meetingModel.getRoomId(), hostMeeting, engine,
                    engineConfig, screenSizes, new MeetingJoinHelper.JoinCallback() {
                        @Override
                        public void onJoinSuccess(JoinCtoModel ctoModel) {
                            // Meeting state from the join response is parsed before startMeeting,
                            // so the start branches see the current state.
                            MeetingManager.getInstance().parseMeetingState(ctoModel
                                    .getMeetingState(), false);
                            startMeeting();
                            // A hosting live meeting clears the endedFlag that start set to true,
                            // and asks with dialog 11 when a related group is set but the join
                            // reports it as not related.
                            if (hostMeeting && meetingModel.isLiveMeeting()) {
                                viewData.getEndedFlag().setValue(false);
                                if (meetingModel.getRelateGroupId() != null && !ctoModel.isRelated())
                                    viewData.getDialogIndex().setValue(11);
                            }
                        }

                        @Override
                        public boolean handleEstablish() {
                            LogSdk.d(TAG, "handlerEstablish: " + meetingModel.isLiveMeeting());
                            if (meetingModel.isLiveMeeting()) {
                                engine.setVideoEnabled(true);
                                engine.setAudioEnabled(true);
                                mediaController.setCameraOn(true);
                                mediaController.setMicOn(true);
                                mediaController.setMeetingJoined(true);
                                updateMikeState();
                                updateConnectState();
                                shareManager.updateMainScreen(meetingModel.getUserInfo()
                                                .getUserId(), meetingModel.getUserInfo().getUid(),
                                        1);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void onFail(String error) {
                            // The join's error text is published as fatal.
                            viewData.getFatalError().setValue(error);
                        }
                    });
        }
    }

    public void switchCamera() {
        engine.switchCamera();
    }

    /**
     * Used only for audio meetings; each list update is forwarded to stateEvent.
     */
    private class AudioUserListener implements MeetingUserManager.DataListener {
        @Override
        public void onDataChanged(MeetingUserManager.MeetingUserLists lists) {
            viewData.getStateEvent().setValue(lists);
        }
    }

    /**
     * Used only for video meetings; forwards the changed users to allUsers.
     */
    private class VideoUserListener implements MeetingUserManager.AllUsersListener {
        @Override
        public void onUsersChanged(List<MeetingUserStatusModel> changedList) {
            viewData.getAllUsers().setValue(changedList);
        }
    }

    private class ApplyListener implements ApplyHelper.Callback {
        @Override
        public void onApplyList(List<MeetingUserStatusModel> users) {
            viewData.getApplicants().setValue(users);
        }

        /**
         * Writes only when the waiting flag is unset or differs, so observers do not see repeated
         * equal values.
         */
        @Override
        public void onApplyStateChanged(boolean mute) {
            if (viewData.getApplicantsWaiting().getValue() == null || viewData.getApplicantsWaiting()
                    .getValue() != mute)
                viewData.getApplicantsWaiting().setValue(mute);
        }
    }

    private class AudioListListener implements MeetingUserManager.ConMikeListener {
        @Override
        public void onChanged(List<MeetingUserStatusModel> list) {
            viewData.getConMikeUsers().setValue(list);
        }
    }

    private class UserListUpdateListener implements MeetingUserManager.InviteListener {
        @Override
        public void onInvited(List<MeetingUserStatusModel> list) {
            // Invited users are published as an ADD update.
            viewData.getOwnerUpdate().setValue(new UpdateUser(UpdateUser.Type.ADD, list));
        }
    }

    private class VideoStatsListener implements VideoHelper.StatsCallback {
        @Override
        public void onVideoStats(Map<String, MemberInfo> infoMap) {
            LogSdk.d(TAG, "onVideoStatsChanged: ");
            viewData.getPersonMap().setValue(infoMap);
        }
    }

    /**
     * Set only for live meetings in start; publishes each uid with its orientation code from
     * orientationOf.
     */
    private class VideoSizeListener implements VideoHelper.SizeCallback {
        @Override
        public void onVideoSizeChanged(UserView userView) {
            viewData.getNameCount()
                    .setValue(Pair.create(userView.getUid(), orientationOf(userView)));
        }
    }

    /**
     * Passed to applyState by refreshAttendees. After the base handling it resets media, gives up
     * the local file share and republishes connection, camera and mike state.
     */
    private class RefreshCallback extends MeetingStateRequest {
        @Override
        public void onStateApplied() {
            super.onStateApplied();
            mediaController.resetMedia();
            getShareManager().releaseOwnFileShare();
            updateConnectState();
            updateMikeState();
        }
    }

    /**
     * Engine callbacks for this room id. Most user events are dropped while a local call is
     * active, and each one builds a status model from the cached person detail.
     */
    private class EngineEventHandler extends MeetingControlListener {

        private EngineEventHandler(String roomId) {
            super(roomId);
        }

        @Override
        public void onEngineError(int error, String msg) {
            super.onEngineError(error, msg);
            LogSdk.d(TAG, "onEngineError: " + error + "|" + msg);
            // Code 10001 is only logged; any other error text is published as fatal.
            if (error == 10001) return;
            viewData.getFatalError().setValue(msg);
        }

        @Override
        public void onEngineWarning(int warning, String wrMsg) {
            super.onEngineWarning(warning, wrMsg);
            LogSdk.d(TAG, "onEngineWarning: " + warning + "|" + wrMsg);
            // These three warning codes are only logged; any other warning text is published to
            // inputText.
            if (warning == 10001 ||
                    warning == 10002 ||
                    warning == 106) return;
            viewData.getInputText().setValue(wrMsg);
        }

        @Override
        public void onAudioChanged(String uid, int level) {
            super.onAudioChanged(uid, level);
        }

        @Override
        public void onUserInfoUpdated(String uid, String outerUid, String userId, int userStatus, int thermalLevel, int cameraStatus, int micStatus) {
            super.onUserInfoUpdated(uid, outerUid, userId, userStatus, thermalLevel, cameraStatus, micStatus);
            if (MeetingManager.getInstance().isCalling()) return;
            // The model is keyed by outerUid, and its person detail comes from the cache, so it
            // may be null.
            MeetingUserStatusModel model = MeetingUserStatusModel.generate(outerUid, personSyncHelper
                    .findPersonDetail(outerUid), userId, thermalLevel, cameraStatus, userStatus, micStatus);
            userStatusHelper.updateStatus(model);
            statusHelper.updateConMike(model);
            shareManager.onUserStatusChanged(model);
        }

        @Override
        public void onVolumeChanged(VolumeInfo[] volumeInfos) {
            super.onVolumeChanged(volumeInfos);
            Map<String, Integer> volumeMap = new HashMap<>();
            // Each entry is keyed by uid, so a repeated uid keeps its last volume; the local
            // user's volume also goes to mikeVolume. An empty array publishes an empty map.
            for (VolumeInfo volumeInfo : volumeInfos) {
                if (MeetingManager.getInstance().isSelfUid(volumeInfo.getUid())) {
                    viewData.getMikeVolume().setValue(volumeInfo.getVolume());
                }
                volumeMap.put(volumeInfo.getUid(), volumeInfo.getVolume());
            }
            viewData.getVolumeMap().setValue(volumeMap);
        }

        @Override
        public void onUserUpdated(String uid, String type, String data) {
            super.onUserUpdated(uid, type, data);
            // Only the data string is passed on; uid and type are not used here.
            attendeeHelper.loadTargetUsers(data);
        }

        @Override
        public void onUserLeft(String companyId, String userId, String leaveUid) {
            super.onUserLeft(companyId, userId, leaveUid);
            if (MeetingManager.getInstance().isCalling()) return;
            // Nothing changes when isMyUserId is true for the leaving user.
            if (MeetingManager.getInstance().isMyUserId(userId)) return;
            MeetingUserStatusModel model = MeetingUserStatusModel.generate(userId, personSyncHelper
                    .findPersonDetail(userId));
            // The leaver is dropped from the applicants and the user list; live meetings stop
            // before the leave message.
            applyHelper.removeApplicant(model);
            userStatusHelper.removeUser(model);
            if (meetingModel.isLiveMeeting()) return;
            viewData.getPendingText()
                    .setValue(ResourceUtils.getFormattedString(R.string
                            .meeting_toast_someone_leave, model.getPersonName()));
        }

        @Override
        public void onUserJoined(String companyId, String userId, String joinUid) {
            super.onUserJoined(companyId, userId, joinUid);
            if (MeetingManager.getInstance().isCalling()) return;
            // Live meetings do not add joining guests to the user list.
            if (meetingModel.isLiveMeeting()) return;
            MeetingUserStatusModel model = MeetingUserStatusModel.generate(userId, personSyncHelper.findPersonDetail(userId));
            userStatusHelper.addGuest(model);
        }

        @Override
        public void onUserMikeOn(String uid, String uuid, String nickName) {
            super.onUserMikeOn(uid, uuid, nickName);
            if (MeetingManager.getInstance().isCalling()) return;
            // A user turning the mic on is added as a speaker, as a raised hand and to the mic
            // list, all from one model keyed by uuid.
            MeetingUserStatusModel model = MeetingUserStatusModel.generate(uuid, personSyncHelper
                    .findPersonDetail(uuid));
            applyHelper.addSpeaker(model);
            userStatusHelper.addHandUp(model);
            statusHelper.updateConMike(model);
        }

        @Override
        public void onUserMikeOff(String uid, String oUid, String nickname) {
            super.onUserMikeOff(uid, oUid, nickname);
            if (MeetingManager.getInstance().isCalling()) return;
            MeetingUserStatusModel model = MeetingUserStatusModel.generate(oUid, personSyncHelper
                    .findPersonDetail(oUid));
            // A user turning the mic off leaves the applicants and is passed to approveHandUp, and
            // the mic list is updated.
            applyHelper.removeApplicant(model);
            userStatusHelper.approveHandUp(model);
            statusHelper.updateConMike(model);
        }

        @Override
        public void onUserMain(String sourceType, String liveSdkUID, String accessoryUID, int index) {
            super.onUserMain(sourceType, liveSdkUID, accessoryUID, index);
            // Applies only when this device's user becomes the main view of a live meeting:
            // controls are shown, and a non-host also gets a message.
            if (meetingModel.isLiveMeeting() && Me.get().isCurrentMe(liveSdkUID)) {
                setControlShow(true);
                if (!getMeeting().isHost())
                    getEvents().getPendingText()
                            .setValue(ResourceUtils.getString(R.string
                                    .meeting_toast_be_main));
            }
        }
    }

    /**
     * Shared reply to media toggles. Each result republishes the state it touched; camera and mic
     * results also refresh the user status seen by other components.
     */
    class MeetingStateListener implements MeetingMediaController.MediaCallback {

        @Override
        public void onMediaState(boolean cameraOn, boolean micOn) {
            updateConnectState();
            updateMikeState();
            updateUserStatus();
        }

        @Override
        public void onCameraResult(boolean enabled) {
            updateConnectState();
            updateUserStatus();
        }

        @Override
        public void onMicResult(boolean enable) {
            updateMikeState();
            updateUserStatus();
        }

        @Override
        public void onHandRaiseResult(boolean ctrl) {
            updateMikeState();
            updateConnectState();
            // A failed or refused hand raise turns auto share off; requestHostMode overrides this
            // to turn it on when the raise succeeds.
            if (!ctrl) shareManager.setAutoShare(false);
        }

        @Override
        public void onJoinError(int code) {
            // The message text is formatted with the audio count or the video count depending on
            // the meeting type.
            viewData.getInfoState().setValue(new DialogParams(ResourceUtils.getString
                    (R.string.meeting_dialog_tip_linker_over_title), ResourceUtils
                    .formatWithRes(R.string.meeting_dialog_tip_linker_over_msg, meetingModel
                            .isAudioMeeting() ? R.string
                            .meeting_dialog_tip_linker_over_msg_count_audio : R.string.meeting_dialog_tip_linker_over_msg_count_video)));
        }

    }

    /**
     * Carries the create arguments as fields, because the provider passes only the class to
     * create.
     */
    private static class MeetingViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
        private Application app;
        private boolean hostMeeting;
        private boolean alreadyJoined;
        private MeetingCtoModel meetingModel;

        public MeetingViewModelFactory(@NonNull Application application) {
            super(application);
            app = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked. This factory always builds a MeetingViewModel from the
            // fields set in create.
            return (T) new MeetingViewModel(app, hostMeeting, alreadyJoined, meetingModel);
        }
    }

    /**
     * Meeting-level callbacks from MeetingManager. Most publish a message or dialog and then
     * recompute mike and connection state.
     */
    public class MeetingEventHandler extends MeetingEventListener.EmptyMeetingEventListener {

        @Override
        public void audioRouteChanged(boolean isHeadSet) {
            // Same codes as initViews: a headset route locks the speaker button (0).
            viewData.getSpeakerState().setValue(isHeadSet ? 0 : mediaController.isSpeakAllowed() ? 1 : 2);
        }

        @Override
        public void recordTime(String time) {
            viewData.getRecordTime().setValue(time);
        }

        @Override
        public void onLocalCallingChanged(boolean calling) {
            super.onLocalCallingChanged(calling);
            // true publishes 1 and false publishes 2.
            if (calling) viewData.getCallingState().setValue(1);
            else viewData.getCallingState().setValue(2);
        }

        @Override
        public void onModeChanged(int mode) {
            super.onModeChanged(mode);
            // handRaised receives whether host mode is now on; leaving host mode also sets
            // lockedFlag, and non-hosts get a message naming the new mode.
            getEvents().getHandRaised().setValue(meetingModel.isHostMode());
            updateMikeState();
            updateConnectState();
            attendeeHelper.loadRoomStatus();
            if (!isHost())
                viewData.getPendingText()
                        .setValue(ResourceUtils.getString(meetingModel.isHostMode() ?
                                R.string.meeting_toast_mode_host : R.string
                                .meeting_toast_mode_auto));
            if (!meetingModel.isHostMode()) viewData.getLockedFlag().setValue(true);
        }

        @Override
        public void onPoorNetwork() {
            super.onPoorNetwork();
            viewData.getPendingText()
                    .setValue(ResourceUtils.getString(R.string.meeting_toast_network_poor));
        }

        @Override
        public void onConMikeChanged(List<MeetingUserStatusModel> list) {
            // The list is not used; the presenter reloads according to whether the local user
            // holds host mode.
            attendeeHelper.reloadNormalData(meetingModel.isMyHostMode());
        }

        @Override
        public void destroy() {
            // The destroy dialog can be cancelled and finishes the screen.
            viewData.getInfoState()
                    .setValue(new DialogParams(ResourceUtils.getString(R.string
                            .meeting_dialog_tip_destroy))
                            .setCancelable(true)
                            .setFinish(true));
        }

        @Override
        public void hostChanged(String oldHost, String newHost, boolean needTip, int reason) {
            // The title follows the new host's name only when that person's detail is cached.
            // selfHost receives whether the local user is now host.
            PersonDetail detail = personSyncHelper.findPersonDetail(newHost);
            if (detail != null) viewData.getMeetingTitle().setValue(detail.name);
            viewData.getSelfHost().setValue(MeetingManager.getInstance().isHost());
            // Only a local user who became host gets the tip and lockedFlag. With needTip set and
            // the old host cached, reasons 1 and 2 show the same named message, reason 3 shows the
            // error message, and other reasons show nothing.
            if (MeetingManager.getInstance().isHost()) {
                if (needTip) {
                    detail = personSyncHelper.findPersonDetail(oldHost);
                    if (detail != null) {
                        if (reason == 1) viewData.getInfoState()
                                .setValue(new DialogParams(ResourceUtils
                                        .getFormattedString(R.string.meeting_dialog_tip_be_host, detail.name)));
                        else if (reason == 2)
                            viewData.getInfoState()
                                    .setValue(new DialogParams(ResourceUtils
                                            .getFormattedString(R.string.meeting_dialog_tip_be_host, detail.name)));
                        else if (reason == 3)
                            viewData.getInfoState()
                                    .setValue(new DialogParams(ResourceUtils.getString(R
                                            .string.meeting_dialog_tip_be_host_because_error)));
                    }
                }
                viewData.getLockedFlag().setValue(true);
            }
            // Mike state and the user manager's host data are refreshed for everyone, whether or
            // not the local user is host.
            updateMikeState();
            userStatusHelper.updateHost();
        }

        @Override
        public void onReJoinFail(NetworkException e) {
            super.onReJoinFail(e);
            viewData.getFatalError().setValue(e.getErrorMessage());
        }

        @Override
        public void onDeviceUpdatedByRemote() {
            super.onDeviceUpdatedByRemote();
            updateMikeState();
            updateConnectState();
            updateUserStatus();
        }

        @Override
        public void onApplyChanged(boolean apply, boolean handled, boolean agree) {
            super.onApplyChanged(apply, handled, agree);
            // Cases: apply and handled gives dialog 5, apply and agree gives an agree message,
            // other apply gives dialog 4; not apply and handled gives a removal message and
            // lockedFlag, otherwise a refusal message.
            if (apply) {
                if (handled) viewData.getDialogIndex().setValue(5);
                else if (agree)
                    viewData.getPendingText().setValue(ResourceUtils
                            .getString(R.string.meeting_toast_host_is_agree_apply));
                else viewData.getDialogIndex().setValue(4);
            } else {
                if (handled) {
                    viewData.getPendingText()
                            .setValue(ResourceUtils.getString(R.string
                                    .meeting_toast_host_kick_con_mike));
                    viewData.getLockedFlag().setValue(true);
                } else viewData.getPendingText()
                        .setValue(ResourceUtils.getString(R.string
                                .meeting_toast_host_is_disagree_apply));
            }
            updateMikeState();
            updateConnectState();

        }

        @Override
        public void muteMike(boolean mute, String allExcept, boolean confirm) {
            // The closed-mic message is shown on every call; confirm adds an info dialog, and the
            // user status is refreshed last.
            updateMikeState();
            viewData.getPendingText()
                    .setValue(ResourceUtils.getString(R.string.meeting_toast_mike_be_closed));
            if (confirm) {
                viewData.getInfoState()
                        .setValue(new DialogParams(ResourceUtils.getString(R.string
                                .meeting_dialog_tip_be_all_mute_title), ResourceUtils
                                .getString(R.string.meeting_dialog_tip_be_all_mute_msg)));
            }
            updateUserStatus();
        }

        @Override
        public void muteCamera(boolean mute, String userId) {
            // Republishes camera state, shows the closed-camera message, then refreshes the user
            // status.
            updateConnectState();
            viewData.getPendingText()
                    .setValue(ResourceUtils.getString(R.string
                            .meeting_toast_camera_be_closed));
            updateUserStatus();
        }

        @Override
        public void kickByHost(String hostUid) {
            // The kick dialog can be cancelled and finishes the screen.
            viewData.getInfoState().setValue(new DialogParams(ResourceUtils
                    .getString(R.string.meeting_dialog_tip_be_kicked))
                    .setFinish(true)
                    .setCancelable(true));
        }
    }
}

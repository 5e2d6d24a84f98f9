/*
 * Keeps a single process-wide meeting session. joinMeeting installs the room model, the device
 * control, a media controller, a timer, a room event listener, a foreground service, an ongoing
 * notification and the rejoin helper, and releaseMeeting tears them down again. Once start() is
 * called, the server is polled at the SDK rate, and parseMeetingState applies each answer: host
 * and mode changes, the screen-share and main-screen ids, and a count check that refetches the
 * connected (con-mike) user list after two mismatches in a row. Room events and rejoin callbacks
 * feed the same state, and list changes are applied on the main thread through runOnMainThread.
 * refreshStreamQuality then picks high or low remote video per uid, and listeners added through
 * addListener hear of every change via the shared lifecycle event set.
 */
package com.zennoria.meeting.app.helper;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.kdweibo.android.ui.notification.NotifyChannelIds;
import com.kdweibo.android.ui.notification.NotifyChannelType;
import com.kdweibo.android.ui.notification.NotifyManager;
import com.kdweibo.android.util.ResourceUtils;
import com.kingdee.eas.eclite.model.Me;
import com.galvonex.audio.AudioFocusManager;
import com.galvonex.base.AppContext;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.meeting.common.center.MeetingCommonCenter;
import com.galvonex.meeting.common.center.MeetingNotifyCenter;
import com.galvonex.meeting.common.provider.ContactPicker;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ApiRequestParams;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.utils.MeetingTimer;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.control.MeetingControlListener;
import com.zennoria.meeting.app.dialog.MeetingDialogManager;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.request.MeetingDestroyCtoModel;
import com.zennoria.meeting.app.request.MeetingStateBean;
import com.zennoria.meeting.app.request.MeetingUserStatusListModel;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.request.ReJoinCtoModel;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.unify.UnifyListener;
import com.zennoria.meeting.sdk.basis.DeviceControl;
import com.zennoria.meeting.sdk.basis.UserView;
import com.zennoria.meeting.sdk.basis.VideoStreamType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 会议管理类
 */
public class MeetingManager {

    private static final String TAG = "MeetingManager";

    /**
     * Created lazily in getInstance and never replaced, so the same object serves every meeting
     * and all per-meeting fields have to be cleared by resetMeetingState.
     */
    private static MeetingManager instance;

    /**
     * Current meeting model; null means no meeting. Asynchronous callbacks capture it and compare
     * by identity, so an answer for a meeting that was left in the meantime is dropped.
     */
    private MeetingCtoModel meeting;

    /**
     * Created per meeting in joinMeeting and nulled in resetMeetingState, together with meeting.
     */
    private MeetingMediaController mediaController;

    /**
     * Taken from MeetingControlCenter in joinMeeting and not cleared by resetMeetingState, so it
     * stays set between meetings; isNotReady still reports not ready then because meeting is null.
     */
    private DeviceControl streamController;

    /**
     * Counts elapsed meeting time; stopped and dropped on every reset.
     */
    private MeetingTimer timerHelper;

    /**
     * Fan-out to the registered MeetingEventListener objects; its clear() is called on every
     * reset.
     */
    private LifeCycleEventSet lifeCycleEvents = new LifeCycleEventSet();

    /**
     * Local copy of the connected users. It is changed only inside runOnMainThread bodies, and
     * entries are matched through MeetingUserStatusModel.equals by indexOf, remove and removeAll.
     */
    private List<MeetingUserStatusModel> mikeUsers = new ArrayList<>();

    /**
     * Uid of the remote screen-share stream that gets high quality; null or empty when nothing is
     * shared.
     */
    private String shareScreenUid;

    /**
     * In live meetings, the uid shown on the main screen, which gets high quality while no screen
     * is shared.
     */
    private String mainScreenUid;

    /**
     * At most one listener is registered, because registerEventListener removes the previous one
     * first.
     */
    private RoomEventListener eventListener;

    /**
     * Set when the meeting is already over (end state, ended or kicked events, endAndDestroy);
     * releaseMeeting then sends no destroy or leave request to the server.
     */
    private boolean finishing = false;

    /**
     * Only read on the host path of releaseMeeting: true makes a host leave the provider room
     * instead of destroying it.
     */
    private boolean leaving = false;

    /**
     * Consecutive polls in which the server's connected count differed from mikeUsers.size(); at 2
     * the list is refetched. Reset by a successful fetch, a matching or negative count, and
     * resetMeetingState.
     */
    private int mikeCountMismatches = 0;

    /**
     * Interval subscription created by start(); null when polling is stopped.
     */
    private Disposable pollingSubscription;

    /**
     * Started per meeting in joinMeeting with ReJoinHandler and released in releaseMeeting; while
     * it reports a call, polling queries and local resume are skipped.
     */
    private RejoinManager reJoinHelper = new RejoinManager();

    /**
     * Views keyed by uid, filled by onUserViewCreated and emptied on reset.
     */
    private Map<String, UserView> userViews = new HashMap<>();

    /**
     * Stores a different host id and returns the previous one, or null when not ready or
     * unchanged; callers pass the result to canControlUid to decide on a refetch. Example: host
     * "a" to "b" sets "b", sends hostChanged("a", "b", ...) to listeners and returns "a".
     */
    private String changeHost(String hostId, final boolean isFromReceiver, final int hostType) {
        if (isNotReady()) return null;
        if (!TextUtils.equals(meeting.getHostUserId(), hostId)) {
            final String oldHostId = meeting.getHostUserId();
            meeting.setHostUserId(hostId);
            if (meeting.isMyHostMode()) {
                mediaController.setMeetingJoined(true);
            }
            lifeCycleEvents.hostChanged(oldHostId, hostId, isFromReceiver, hostType);
            return oldHostId;
        }

        return null;
    }

    /**
     * Returns true only when the mode really changed. Leaving host mode marks the media as not
     * joined and resets the hand-raise time; entering host mode joins only when this user is the
     * host.
     */
    private boolean changeMode(int mode) {
        if (isNotReady()) return false;
        if (meeting.getMode() != mode) {
            meeting.setMode(mode);
            if (meeting.isHostMode()) {
                if (meeting.isHost()) {
                    mediaController.setMeetingJoined(true);
                }
            } else {
                mediaController.setMeetingJoined(false);
                mediaController.resetHandRaiseTime();
            }
            lifeCycleEvents.onModeChanged(mode);
            return true;
        }

        return false;
    }

    /**
     * True only for a non-empty id in host mode when it is the current user or the current user is
     * the host. A null result from changeHost therefore returns false without reading meeting and
     * never triggers a refetch.
     */
    private boolean canControlUid(String controlledUid) {
        if (!TextUtils.isEmpty(controlledUid)) {
            if (meeting.isHostMode()) {
                if (Me.get().isCurrentMe(controlledUid) || meeting.isHost()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Empty or unchanged uids are filtered on the caller's thread; the swap runs on the main
     * thread, so it stays in order with the other stream updates.
     */
    private void addShareScreen(final String screenUid) {
        LogSdk.d(TAG, "addNewScreenUid: ");
        if (!TextUtils.isEmpty(screenUid) && !TextUtils.equals(screenUid, shareScreenUid)) {
            runOnMainThread(new Consumer<String>() {
                @Override
                public void accept(String value) throws Exception {
                    LogSdk.d(TAG, "addNewScreenUid: " + screenUid + " | old= " + shareScreenUid);
                    // 将之前的共享屏幕静音
                    if (!TextUtils.isEmpty(shareScreenUid)) {
                        muteScreenUid(shareScreenUid);
                    }
                    // Assigned before refreshStreamQuality because that method reads
                    // shareScreenUid to give this stream HIGH and every connected remote user LOW.
                    shareScreenUid = screenUid;
                    refreshStreamQuality();
                    // 默认将共享屏幕取消静音
                    streamController.muteRemoteVideoStream(false, screenUid);
                }
            });
        } else {
            LogSdk.d(TAG, "addNewScreenUid: equal or empty");
        }
    }

    /**
     * Drops the stream to LOW, mutes it and calls setupRemoteVideo with null for its uid, both
     * when a share is replaced and when it ends.
     */
    private void muteScreenUid(String screenUid) {
        LogSdk.d(TAG, "muteOldScreenUid: " + screenUid);
        streamController.setRemoteVideoStreamType(screenUid, VideoStreamType.LOW);
        streamController.muteRemoteVideoStream(true, screenUid);
        MeetingControlCenter.getInstance().getDeviceControl().setupRemoteVideo(null, screenUid, true);
    }

    /**
     * Applies one connected-user change from a room event. The method lock covers only the
     * posting; the list change happens on the main thread. Quality is recomputed only when an
     * entry is added or removed, not when one is updated. For a remote uid a status of 0 mutes
     * that stream and any other value unmutes it, for example cameraStatus 0 and mikeStatus 1 mute
     * video and unmute audio.
     */
    private synchronized void updateLinkedUser(final String userId,
                                               final String uid,
                                               final boolean isConMike,
                                               final int cameraStatus,
                                               final int mikeStatus) {
        LogSdk.d(TAG, "updateLinkedUser: " + Thread.currentThread().getName());
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String value) throws Exception {
                LogSdk.d(TAG, "updateLinkedUser: " + userId + "|" + uid + "|" + isConMike + "|" + cameraStatus + "|" + mikeStatus);
                MeetingUserStatusModel statusModel = MeetingUserStatusModel.generate(userId, uid, cameraStatus, mikeStatus);
                if (isConMike) {
                    // 当前已经在连麦的列表中，则更新，否则添加
                    int index = mikeUsers.indexOf(statusModel);
                    if (index >= 0) {
                        mikeUsers.set(index, statusModel);
                    } else {
                        mikeUsers.add(statusModel);
                        refreshStreamQuality();
                    }
                } else {
                    // 不在连麦列表，刷新连麦
                    if (!mikeUsers.remove(statusModel)) {
                        // A removal for a user not in the list ends here, so no mute is sent for
                        // an unknown uid.
                        return;
                    }
                    refreshStreamQuality();
                }

                if (!isSelfUid(uid)) {
                    LogSdk.d(TAG, "updateLinkedUser: " + uid + " | cameraStatus = " + cameraStatus + " | mikeStatus = " + mikeStatus);

                    if (isConMike) {// 连麦者
                        streamController.muteRemoteVideoStream(cameraStatus == 0, uid);
                        streamController.muteRemoteAudioStream(mikeStatus == 0, uid);

                    } else {// 取消连麦者，默认静音
                        streamController.muteRemoteVideoStream(true, uid);
                        streamController.muteRemoteAudioStream(true, uid);
                    }
                }
            }
        });
    }

    /**
     * On the main thread the consumer runs at once. If it throws, the error is logged and
     * execution falls through, so the consumer is scheduled again on the main thread and runs a
     * second time. From any other thread it is posted through RxJava to the main thread. The
     * passed value is always "" and callers ignore it.
     */
    @SuppressLint("CheckResult")
    private void runOnMainThread(Consumer<String> consumer) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogSdk.d(TAG, "switchToThread: from main to main");
            try {
                consumer.accept("");
                LogSdk.d(TAG, "switchToThread: from main to main success");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                LogSdk.d(TAG, "switchToThread: from main to main error,and error is " + e.getMessage());
            }
        }

        LogSdk.d(TAG, "switchToThread: form " + Thread.currentThread().getName() + " to main");

        Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Can be called repeatedly; the field is nulled so a later start() begins a fresh
     * subscription.
     */
    private void disposePolling() {
        if (pollingSubscription != null) {
            pollingSubscription.dispose();
            pollingSubscription = null;
        }
    }

    /**
     * Runs on each polling tick. With no meeting or media controller it stops polling. The service
     * is requested on every tick, and the query is skipped during a call. Mic and camera states
     * are sent as 1 or 0.
     */
    private void pollMeetingState() {
        if (meeting == null || mediaController == null) {
            disposePolling();
            return;
        }
        startMeetingService();

        if (reJoinHelper.isCalling()) {
            return;
        }

        // Captured so the answer can be matched by identity against the meeting current when it
        // arrives.
        final MeetingCtoModel polled = meeting;
        MeetingApi.queryMeetingState(meeting.getRoomId(),
                meeting.getUserInfo().getUid(),
                mediaController.isMicOn() ? 1 : 0,
                mediaController.isCameraOn() ? 1 : 0,
                new ApiCallback<MeetingStateBean>(true) {

                    @Override
                    protected void onFail(NetworkException exception) {
                        super.onFail(exception);
                        // Only failures that are not ServerException are reported as a poor
                        // network.
                        if (!(exception instanceof ServerException)) {
                            lifeCycleEvents.onPoorNetwork();
                        }
                    }

                    @Override
                    protected void onSuccess(MeetingStateBean meetingState) {
                        super.onSuccess(meetingState);
                        // The answer for a meeting left meanwhile is not applied to the next one.
                        if (polled == meeting) parseMeetingState(meetingState, true);
                    }
                });
    }

    /**
     * The emptiness check runs on the caller's thread; the mute, clear and quality refresh run on
     * the main thread.
     */
    private void clearShareScreen() {
        LogSdk.d(TAG, "checkAndCleanScreen: ");
        if (!TextUtils.isEmpty(shareScreenUid)) {
            runOnMainThread(new Consumer<String>() {
                @Override
                public void accept(String value) throws Exception {
                    muteScreenUid(shareScreenUid);
                    shareScreenUid = null;
                    refreshStreamQuality();
                }
            });
        }
    }

    /**
     * Every caller reaches this with meeting set: parseMeetingState and ReJoinHandler check
     * readiness first, and a true result from changeMode or canControlUid implies meeting was
     * read. On success the mismatch counter is reset, the local list is replaced through
     * refreshLinkedUser, and listeners get the raw server list.
     */
    private void fetchMikeUsers() {
        final MeetingCtoModel fetched = meeting;
        MeetingApi.queryConMikeUsers(meeting.getRoomId(), new ApiCallback<MeetingUserStatusListModel>(true) {
            @Override
            protected void onSuccess(MeetingUserStatusListModel model) {
                super.onSuccess(model);
                // The list of a meeting left meanwhile is not applied to the next one.
                if (fetched != meeting) return;
                mikeCountMismatches = 0;
                refreshLinkedUser(model);
                lifeCycleEvents.onConMikeChanged(model.getList());
            }
        });
    }

    /**
     * Chooses per remote uid in priority order. A shared screen gives every connected remote user
     * LOW and the screen HIGH. Without one, a live meeting gives LOW to all but the main uid and
     * HIGH to the main uid unless it is this user. Otherwise up to 4 list entries get HIGH and
     * more get LOW. The own uid is always skipped, and audio meetings change nothing.
     */
    private void refreshStreamQuality() {
        LogSdk.d(TAG, "refreshHighLowStream: " + Thread.currentThread().getName());
        if (isNotReady()) {
            return;
        }

        if (isAudioMeeting()) return;

        LogSdk.d(TAG, "refreshHighLowStream: " + mikeUsers.size());

        if (!TextUtils.isEmpty(shareScreenUid)) {// 优先选中共享屏幕，共享屏幕高分辨率
            LogSdk.d(TAG, "refreshHighLowStream: screen");

            // 连麦者其他流都要设置为低分辨率
            for (MeetingUserStatusModel item : mikeUsers) {
                if (!isSelfUid(item.getUid())) {
                    streamController.setRemoteVideoStreamType(item.getUid(), VideoStreamType.LOW);
                }
            }

            // 共享屏幕流设置为高分辨率
            streamController.setRemoteVideoStreamType(shareScreenUid, VideoStreamType.HIGH);
        } else {
            if (meeting.isLiveMeeting()) {// 直播会议主屏高分辨率，小屏低分辨率
                for (MeetingUserStatusModel item : mikeUsers) {
                    if (!isSelfUid(item.getUid())) {
                        if (!TextUtils.equals(mainScreenUid, item.getUid())) {
                            LogSdk.d(TAG, "refreshHighLowStream: 主播会议小屏低分辨率" + item.getUserId() + "|" + item.getUid());
                            streamController.setRemoteVideoStreamType(item.getUid(), VideoStreamType.LOW);
                        }
                    }
                }

                if (!TextUtils.isEmpty(mainScreenUid) && !isSelfUid(mainScreenUid)) {
                    LogSdk.d(TAG, "refreshHighLowStream: 直播会议主屏高分辨率" + mainScreenUid);
                    streamController.setRemoteVideoStreamType(mainScreenUid, VideoStreamType.HIGH);
                }
            } else {// 普通会议
                // The size includes this user's own entry, for example 5 entries with one being
                // self give the 4 remote users LOW.
                if (mikeUsers.size() <= 4) {// <= 4人都是高分辨率
                    LogSdk.d(TAG, "refreshHighLowStream: <=4");
                    for (MeetingUserStatusModel item : mikeUsers) {
                        if (!isSelfUid(item.getUid())) {
                            LogSdk.d(TAG, "refreshHighLowStream: high " + item.getUserId() + "|" + item.getUid());
                            streamController.setRemoteVideoStreamType(item.getUid(), VideoStreamType.HIGH);
                        }
                    }
                } else {// >4 人都是低分辨率
                    LogSdk.d(TAG, "refreshHighLowStream: >4");
                    for (MeetingUserStatusModel item : mikeUsers) {
                        if (!isSelfUid(item.getUid())) {
                            streamController.setRemoteVideoStreamType(item.getUid(), VideoStreamType.LOW);
                        }
                    }
                }
            }
        }
    }

    /**
     * Failures are printed and ignored, so a refused start never breaks joining, polling or
     * resuming.
     */
    private void startMeetingService() {
        try {
            AppContext.get().startService(new Intent(AppContext.get(), MeetingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are printed and ignored, so release always continues.
     */
    private void stopMeetingService() {
        try {
            AppContext.get().stopService(new Intent(AppContext.get(), MeetingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册会议事件的监听器
     */
    private void registerEventListener() {
        // Removing the previous listener first keeps exactly one registered, bound to the current
        // room id.
        clearEventHandler();
        eventListener = new RoomEventListener(meeting.getRoomId());
        MeetingControlCenter.getInstance().addListener(eventListener);
    }

    /**
     * 显示会议的Notification
     */
    private void showMeetingNotification() {
        // Ongoing and not auto-cancelled; tapping it resumes MeetingActivity. Request code 1 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent, and the NotifyChannelIds.MEETING id is the
        // one cancelled in releaseMeeting.
        final Context context = AppContext.get();

        NotifyChannelType channelType = NotifyChannelType.MEETING_ING;

        Intent intent = MeetingActivity.createResumeIntent(context);
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = ResourceUtils.getFormattedString(R.string.meeting_notification_format_title, meeting.getMeetingName());
        final NotificationCompat.Builder builder = NotifyManager.getInstance().createBuilder(context, channelType);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.notif_large_icon))
                .setSmallIcon(R.drawable.notify_small_icon)
                .setContentTitle(title)
                .setContentText(ResourceUtils.getString(R.string.meeting_notification_text))
                .setTicker(title)
                .setContentIntent(contentIntent)
                .setOngoing(true).setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_HIGH);
        NotifyManager.getInstance().notify(channelType, NotifyChannelIds.MEETING, builder.build());
    }

    /**
     * 获取会议管理类实例对象
     *
     * @return 返回会议管理类实例对象
     */
    public static MeetingManager getInstance() {
        // Lazily creates the single shared instance on first call.
        if (instance == null) {
            instance = new MeetingManager();
        }

        return instance;
    }

    /**
     * A host that is not leaving destroys the provider room and, unless finishing, asks the server
     * to end the meeting. A leaving host and every other user leave the provider room and, unless
     * finishing, send a leave request. The common teardown after that runs even with no meeting.
     * Example: endAndDestroy sets leaving and finishing, so a host leaves the room and no request
     * is sent.
     */
    private void releaseMeeting() {
        disposePolling();

        if (meeting != null) {
            if (meeting.isHost()) {
                if (!leaving) {// end
                    if (streamController != null) {
                        streamController.destroyRoom(meeting.getSdk().getProviderRoomId());
                    }

                    if (!finishing) {
                        // Computed before the request because meeting is nulled by
                        // resetMeetingState before the answer arrives; only audio and live
                        // meetings open the returned URL.
                        boolean hasShortHand = meeting.isAudioMeeting() || meeting.isLiveMeeting();
                        MeetingApi.destroyMeeting(meeting.getRoomId(), new ApiCallback<MeetingDestroyCtoModel>() {
                            @Override
                            protected void onSuccess(MeetingDestroyCtoModel model) {
                                super.onSuccess(model);
                                if (hasShortHand && model != null
                                        && !TextUtils.isEmpty(model.getShortHandUrl())) {
                                    ContactPicker.getInstance().getRouter()
                                            .openUrl(AppContext.get(),
                                                    model.getShortHandUrl(),
                                                    model.getShortHandAppId(),
                                                    model.getShortHandTitle());
                                }
                            }
                        });
                    }

                    MeetingNotifyCenter.getInstance().refresh();
                } else {// leave
                    if (streamController != null) {
                        streamController.leaveRoom(meeting.getSdk().getProviderRoomId());
                    }

                    if (!finishing) {
                        MeetingApi.leaveMeeting(meeting.getRoomId(), new ApiRequestParams());
                    }
                }
            } else {
                if (streamController != null) {
                    streamController.leaveRoom(meeting.getSdk().getProviderRoomId());
                }
                if (!finishing) {
                    MeetingApi.leaveMeeting(meeting.getRoomId(), new ApiRequestParams());
                }
            }
        }

        // From here on the teardown runs with or without a meeting.
        stopMeetingService();

        AudioFocusManager.getInstance().release();
        clearEventHandler();

        reJoinHelper.release();
        // Comes after the server requests above because they still read meeting.
        resetMeetingState();

        if (streamController != null) {
            // After the per-meeting leave, the device control is also left with an empty room id
            // and given status 2.
            streamController.leaveRoom("");
            streamController.setStatus(2);
        }

        MeetingControlCenter.getInstance().release();

        NotifyManager.getInstance().cancel(NotifyChannelIds.MEETING);

        MeetingDialogManager.getInstance().dismiss();
    }

    /**
     * 重置会议的各个状态
     */
    private void resetMeetingState() {
        // 回收生命周期事件
        lifeCycleEvents.clear();

        meeting = null;
        mediaController = null;
        mainScreenUid = null;
        shareScreenUid = null;
        finishing = false;
        leaving = false;
        mikeCountMismatches = 0;

        if (timerHelper != null) {
            timerHelper.stop();
            timerHelper = null;
        }

        userViews.clear();

        // Posted to the main thread like every other list change, so when called off the main
        // thread the list may still hold entries after this method returns.
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String value) throws Exception {
                mikeUsers.clear();
            }
        });
    }

    /**
     * 清除会议事件的监听器
     */
    private void clearEventHandler() {
        // Safe to call with nothing registered; the field is nulled so a second call does nothing.
        if (eventListener != null) {
            MeetingControlCenter.getInstance().removeListener(eventListener);
            eventListener = null;
        }
    }

    /**
     * 更新主屏流的id
     */
    public void updateMainScreenUid(final String mainUid) {
        // Empty or unchanged ids are filtered on the caller's thread. On the main thread the id is
        // stored, quality is recomputed and the new main uid's video and audio are unmuted unless
        // it is this user; the previous main uid is not muted here.
        LogSdk.d(TAG, "updateMainUid: ");
        if (!TextUtils.isEmpty(mainUid) && !TextUtils.equals(mainUid, mainScreenUid)) {
            runOnMainThread(new Consumer<String>() {
                @Override
                public void accept(String value) throws Exception {
                    LogSdk.d(TAG, "updateMainUid: " + mainUid + " | old= " + mainScreenUid);
                    mainScreenUid = mainUid;
                    refreshStreamQuality();

                    if (!isSelfUid(mainScreenUid)) {
                        streamController.muteRemoteVideoStream(false, mainUid);
                        streamController.muteRemoteAudioStream(false, mainUid);
                    }
                }
            });
        } else {
            LogSdk.d(TAG, "updateMainUid: equal or empty");
        }
    }

    /**
     * 根据uid获取UserView
     *
     * @param uid 控制ID
     * @return 返回UserView
     */
    public UserView getUserView(String uid) {
        // Null when no view has been created for that uid.
        return userViews.get(uid);
    }

    /**
     * 判断是否以自己为控制端
     *
     * @param uid id
     * @return true 以自己为控制端，否则false
     */
    public boolean isSelfUid(String uid) {
        // Matches either the device control's local uid or the uid the server assigned to this
        // user. When not ready every uid is treated as not self.
        if (isNotReady()) return false;
        if (TextUtils.equals(streamController.getLocalUid(), uid)) {
            return true;
        }
        return TextUtils.equals(meeting.getUserInfo().getUid(), uid);
    }

    /**
     * 获取实体显示关联的UID
     *
     * @param uid 实体显示关联的UID
     * @return 显示关联的UID，如果是自己的UID，需要更新为实际获取的视频流开启的UID
     */
    public String getDisplayUid(String uid) {
        // The meeting uid of this user is mapped to the device control's local uid, which carries
        // the local video.
        if (isSelfUid(uid)) {
            return MeetingControlCenter.getInstance().getDeviceControl().getLocalUid();
        }

        return uid;
    }

    /**
     * 判断是否是远端的UID
     *
     * @param uid 控制者UID
     * @return true 如果不是自己，否则为false
     */
    public boolean isRemoteUid(String uid) {
        // Also true for every uid while no meeting is ready.
        return !isSelfUid(uid);
    }

    /**
     * 判断是否是自己的UserId
     *
     * @param userId 待验证的UserId
     * @return 如果是自己的UserId返回true，否则false
     */
    public boolean isMyUserId(String userId) {
        // The Me check works without a meeting; the meeting's user id is only a fallback.
        if (Me.get().isCurrentMe(userId)) {
            return true;
        }

        return meeting != null && TextUtils.equals(userId, meeting.getUserInfo().getUserId());
    }

    /**
     * 加入会议
     *
     * @param meetingModel 会议模型
     * @return 返回加入的会议
     */
    public MeetingCtoModel joinMeeting(MeetingCtoModel meetingModel) {
        // Joining the room already held returns the existing model without setting anything up
        // again. Another room first gets resetMeetingState. meeting is assigned before the media
        // controller, the timer and the event listener are built, since they all read it. Polling
        // is not started here; start() has to be called afterwards.
        if (meeting != null && TextUtils.equals(meeting.getRoomId(), meetingModel.getRoomId())) {
            return meeting;
        }

        resetMeetingState();

        AudioFocusManager.getInstance().requestFocus();

        meeting = meetingModel;

        streamController = MeetingControlCenter.getInstance().getDeviceControl();
        // 会议开始默认启动了扬声器
        streamController.enableSpeakerphone(true);
        streamController.setAudioEnabled(true);
        streamController.setVideoEnabled(true);

        mediaController = new MeetingMediaController(meeting.getRoomId(),
                meeting.getUserInfo().getUid(),
                streamController,
                meeting);

        // 默认将外放开启
        mediaController.setSpeakAllowed(true);

        if (meeting.isMyHostMode()) {
            mediaController.setMeetingJoined(true);
        }

        timerHelper = new MeetingTimer();
        timerHelper.setCallback(new TimerListener());
        // 从本地记录的会议创建时间开始计时
        timerHelper.start(System.currentTimeMillis() - meeting.getLocalCreateTime());

        registerEventListener();

        MeetingCommonCenter.getInstance().setListener(new UnifyListener());

        startMeetingService();
        showMeetingNotification();
        // Started last, after every field it relies on is set.
        reJoinHelper.start(this.meeting.getRoomId(), mediaController, new ReJoinHandler());

        return meeting;
    }

    /**
     * 同步会控信息
     *
     * @param state 会控信息
     */
    public void parseMeetingState(MeetingStateBean state, boolean isNormalRefresh) {
        // An end state releases everything and stops. Otherwise host and mode are applied first,
        // screen ids only for non-audio meetings and the main screen only for live ones, then
        // listeners are told. Example of the count check: server count 3 and local 2 give counter
        // 1, the next such poll gives 2 and triggers a refetch; a negative count resets the
        // counter like a match.
        if (isNotReady()) return;
        // 如果会议状态为结束，则退出
        if (state.isEnd()) {
            setFinishing(true);
            // 响应生命周期销毁事件
            lifeCycleEvents.destroy();
            releaseMeeting();
            return;
        }

        String oldHost = changeHost(state.getHostId(), false, 0);

        // 模式发生变化，或主持人变化后可控制原主持人时，需要刷新连麦者
        boolean shouldRefreshUserState = changeMode(state.getMode()) || canControlUid(oldHost);

        if (!meeting.isAudioMeeting()) {
            // A screen counts as shared only when both the sharing user id and the stream uid are
            // present.
            if (!TextUtils.isEmpty(state.getShareScreenUserId()) && !TextUtils.isEmpty(state.getShareScreenUid())) {
                LogSdk.d(TAG, "parseMeetingState: update screen uid");
                addShareScreen(state.getShareScreenUid());
            } else {
                LogSdk.d(TAG, "parseMeetingState: mute screen uid");
                clearShareScreen();
            }

            if (meeting.isLiveMeeting()) {
                updateMainScreenUid(state.getMainScreenUid());
            }
        }

        // 响应会控状态更新事件
        lifeCycleEvents.onMeetingStateUpdate(state, isNormalRefresh);

        // 连麦者个数与本地不一致时累计次数，达到2次则刷新连麦者的列表
        if (state.getMikeCount() < 0 || mikeUsers.size() == state.getMikeCount()) {
            mikeCountMismatches = 0;
        } else {
            mikeCountMismatches++;
        }

        if (shouldRefreshUserState || mikeCountMismatches >= 2) {
            fetchMikeUsers();
        }
    }

    /**
     * Replaces the local list with the server's on the main thread. Users that dropped out are
     * muted, an old share uid that changed is muted, then the list, share uid and main uid are
     * taken over as sent. After the quality refresh the share is unmuted and each remote user gets
     * muted or unmuted from its video and audio flags.
     */
    void refreshLinkedUser(final MeetingUserStatusListModel statusList) {
        LogSdk.d(TAG, "refreshLinkedUser: " + Thread.currentThread().getName());

        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String value) throws Exception {
                LogSdk.d(TAG, "refreshLinkedUser: ");
                List<MeetingUserStatusModel> resultMikeUsers = statusList.getList();

                // 将之前连麦的但是现在不在列表中的用户过滤出来
                List<MeetingUserStatusModel> miscUsers = new ArrayList<>(mikeUsers);
                // Uses MeetingUserStatusModel.equals to find entries that are no longer listed.
                miscUsers.removeAll(resultMikeUsers);

                for (MeetingUserStatusModel item : miscUsers) {
                    // 远端用户取消连麦者，默认静音
                    LogSdk.d(TAG, "refreshLinkedUser: mute old data " + item.getUid());
                    streamController.muteRemoteAudioStream(true, item.getUid());
                    streamController.muteRemoteVideoStream(true, item.getUid());
                }

                // 之前的共享屏幕不存在了，关闭流
                if (shareScreenUid != null) {
                    if (!TextUtils.equals(statusList.getShareScreenUid(), shareScreenUid)) {
                        streamController.muteRemoteVideoStream(true, shareScreenUid);
                    }
                }

                // The same list object is refilled, so references returned by getMikeUserList see
                // the new content.
                mikeUsers.clear();
                mikeUsers.addAll(resultMikeUsers);
                shareScreenUid = statusList.getShareScreenUid();
                mainScreenUid = statusList.getMainScreenUid();

                refreshStreamQuality();

                // 共享的屏幕，默认打开流
                if (!TextUtils.isEmpty(shareScreenUid)) {
                    streamController.muteRemoteVideoStream(false, shareScreenUid);
                }

                // 判断自己是否在连麦列表中
                boolean linked = false;
                for (MeetingUserStatusModel item : mikeUsers) {
                    if (!isSelfUid(item.getUid())) {
                        LogSdk.d(TAG, "refreshLinkedUser: mute new data " + item.getUid() + "|" + item.isHadVideo() + "|" + item.isHadAudio());
                        streamController.muteRemoteVideoStream(!item.isHadVideo(), item.getUid());
                        streamController.muteRemoteAudioStream(!item.isHadAudio(), item.getUid());
                    } else {
                        linked = true;
                    }
                }

                // When this user is listed in host mode but not connected, the media joins and
                // listeners hear of a remote device change. When this user is not listed,
                // resetDevices disconnects local media.
                if (linked) {
                    if (meeting.isHostMode()) {
                        if (!mediaController.isConnected()) {
                            mediaController.setMeetingJoined(true);
                            lifeCycleEvents.onDeviceUpdatedByRemote();
                        }
                    }
                } else {
                    resetDevices();
                }
            }
        });
    }

    /**
     * 获取会议信息
     *
     * @return 返回会议信息
     */
    public MeetingCtoModel getMeeting() {
        // Null when no meeting is held.
        return meeting;
    }

    /**
     * 获取使用的视频通信的适配器
     *
     * @return 返回视频通信的适配器
     */
    public MeetingMediaController getMediaController() {
        return mediaController;
    }

    /**
     * 重设会议状态
     */
    public void resetDevices() {
        // Acts only while connected: media is reset and listeners hear of a remote device change.
        if (isNotReady()) return;
        if (mediaController.isConnected()) {
            mediaController.resetMedia();
            lifeCycleEvents.onDeviceUpdatedByRemote();
        }
    }

    /**
     * 获取经过的时间
     *
     * @return 返回经过的时间
     */
    public String getElapsedTime() {
        // Empty while no timer runs.
        return timerHelper == null ? "" : timerHelper.getFormattedTime();
    }

    /**
     * 控制端静音推流
     */
    public void muteLocalVideo() {
        if (isNotReady()) return;
        if (streamController != null) {
            streamController.muteLocalVideoStream(true);
        }
    }

    /**
     * 恢复本地推流
     */
    public void resumeLocalVideo() {
        // During a call local video stays muted, but the service is still requested.
        if (isNotReady()) return;
        if (!reJoinHelper.isCalling()) {
            streamController.muteLocalVideoStream(false);
            mediaController.resume();
        }

        startMeetingService();
    }

    /**
     * 通话结束后恢复会议的音视频
     */
    public void resumeAfterCall() {
        // The rejoin helper is told first that the call ended, then local audio and video are
        // unmuted and media resumes.
        if (isNotReady()) return;
        reJoinHelper.onRemoteCallEnded();
        streamController.muteLocalAudioStream(false);
        streamController.muteLocalVideoStream(false);
        mediaController.resume();
    }

    /**
     * 判断是否正在准备会议中
     *
     * @return 返回判断后的结果
     */
    public boolean isNotReady() {
        // meeting and mediaController are nulled together on reset while streamController stays,
        // so after a meeting ends the null meeting decides.
        return meeting == null || mediaController == null || streamController == null;
    }

    /**
     * 获取连麦的成员
     *
     * @return 连麦的成员集合
     */
    public List<MeetingUserStatusModel> getMikeUserList() {
        // The live list, changed on the main thread.
        return mikeUsers;
    }

    /**
     * 是否正在重新加入会议
     *
     * @return true表示正在重新加入会议，否则为false
     */
    public boolean isRejoining() {
        if (isNotReady()) return false;
        // Reports the helper's local-call state, which is false when not ready.
        return reJoinHelper.isLocalCalling();
    }

    /**
     * 添加会议的事件监听
     *
     * @param listener 会议的事件监听
     */
    public void addListener(MeetingEventListener listener) {
        lifeCycleEvents.add(listener);
    }

    /**
     * 离开并销毁会议
     */
    public void endAndDestroy() {
        // With both flags set, a host leaves the provider room instead of ending it, and no server
        // request is sent.
        setLeaving(true).setFinishing(true).destroy();
    }

    /**
     * 移除会议的事件监听
     *
     * @param listener 会议的事件监听
     */
    public void removeListener(MeetingEventListener listener) {
        lifeCycleEvents.remove(listener);
    }

    /**
     * 主持人发生了改变
     *
     * @param hostId         主持人的ID
     * @param isFromReceiver 是否由会议事件触发
     * @param hostType       主持人的类型
     */
    public void onHostChanged(String hostId, boolean isFromReceiver, int hostType) {
        // Refetches the list when the previous host is controllable. Example: in host mode, when
        // hosting passes from this user to another, changeHost returns this user's id,
        // canControlUid is true and the list is fetched.
        if (canControlUid(changeHost(hostId, isFromReceiver, hostType))) {
            fetchMikeUsers();
        }
    }

    /**
     * 销毁会议数据
     */
    public void destroy() {
        // Also drops the listener set on MeetingCommonCenter in joinMeeting.
        releaseMeeting();
        MeetingCommonCenter.getInstance().clearListener();
    }

    /**
     * 获取主持人UserId
     *
     * @return 返回主持人UserId
     */
    public String getHostUserId() {
        // Empty string while not ready.
        return isNotReady() ? "" : meeting.getHostUserId();
    }

    /**
     * 获取我的userId
     *
     * @return 返回我的userId
     */
    public String getMyUserId() {
        // Empty string while not ready.
        return isNotReady() ? "" : meeting.getUserInfo().getUserId();
    }

    /**
     * 获取会议房间Id
     *
     * @return 返回会议房间Id
     */
    public String getRoomId() {
        // Empty string while not ready.
        return isNotReady() ? "" : meeting.getRoomId();
    }

    /**
     * 获取当前时间与服务器时间的差值
     *
     * @return 返回当前时间与服务器时间的差值
     */
    public long getTimeDelay() {
        return meeting.getTimeDelay();
    }

    /**
     * 判断是否是音频会议
     *
     * @return true 是，否则返回false
     */
    public boolean isAudioMeeting() {
        return isNotReady() ? false : meeting.isAudioMeeting();
    }

    /**
     * 当前是否在接听电话中
     *
     * @return true 正在接听电话，否则false
     */
    public boolean isCalling() {
        return isNotReady() ? false : reJoinHelper.isCalling();
    }

    /**
     * 当前用户是否是主持人
     *
     * @return true 是主持人，否则false
     */
    public boolean isHost() {
        // Compares the host with the Me user, not with the meeting's own user id.
        return isNotReady() ? false : Me.get().isCurrentMe(meeting.getHostUserId());
    }

    /**
     * 判断是否是主持人
     *
     * @param userId 用户ID
     * @return true 是，否则false
     */
    public boolean isHost(String userId) {
        return isNotReady() ? false : TextUtils.equals(userId, meeting.getHostUserId());
    }

    /**
     * 设置正在结束会议
     *
     * @param finishing 正在结束会议
     */
    public MeetingManager setFinishing(boolean finishing) {
        // Returns this so calls can be chained, as endAndDestroy does.
        this.finishing = finishing;
        return this;
    }

    /**
     * 设置当前用户离开会议
     *
     * @param leaving 当前用户离开会议
     */
    public MeetingManager setLeaving(boolean leaving) {
        // Returns this so calls can be chained.
        this.leaving = leaving;
        return this;
    }

    /**
     * 开启会议的同步状态
     */
    public void start() {
        LogSdk.d(TAG, "start: ");
        // Any running subscription is disposed first, so repeated calls never poll twice. The
        // first tick fires at once and the rest follow every getRate() milliseconds on the main
        // thread, for example a rate of 3000 polls at 0, 3 and 6 seconds.
        if (isNotReady()) return;
        disposePolling();
        pollingSubscription = Observable.interval(0L, meeting.getSdk().getRate(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) throws Exception {
                        pollMeetingState();
                    }
                });
    }

    /**
     * 模式发生变化
     *
     * @param mode 会议模式
     */
    public void onModeChanged(int mode) {
        // A real mode change is followed by a refetch of the connected list.
        if (changeMode(mode)) {
            fetchMikeUsers();
        }
    }

    /**
     * Handles room events for the room id it was created with; each handler calls the base method
     * first and then updates this manager.
     */
    private class RoomEventListener extends MeetingControlListener {

        private RoomEventListener(String roomId) {
            super(roomId);
        }

        @Override
        public void onUserViewCreated(UserView view) {
            super.onUserViewCreated(view);
            // A later view for the same uid replaces the earlier one.
            userViews.put(view.getUid(), view);
        }

        @Override
        public void onMeetingEnded(String roomId) {
            super.onMeetingEnded(roomId);

            // Finishing stops release from sending requests, and listeners get destroy before
            // releaseMeeting clears them.
            setFinishing(true);
            // 响应生命周期销毁事件
            lifeCycleEvents.destroy();
            releaseMeeting();
        }

        @Override
        public void onConMikeInvited(String userId) {
            super.onConMikeInvited(userId);
            // Invites are ignored while already connected. rejoinMedia's result is passed on as
            // the media-on flag.
            if (mediaController.isConnected()) return;

            boolean mediaOn = mediaController.rejoinMedia(true);
            // The second flag is true here for an invite and false in onHandUpAgreed for an agreed
            // hand raise.
            lifeCycleEvents.onApplyChanged(true, true, mediaOn);
        }

        @Override
        public void onConMikeClosed(String userId) {
            super.onConMikeClosed(userId);
            // Acts only while connected; listeners get a closed invite with media off.
            if (mediaController.isConnected()) {
                mediaController.resetMedia();
                lifeCycleEvents.onApplyChanged(false, true, false);
            }
        }

        @Override
        public void onHandUpAgreed(String userId) {
            super.onHandUpAgreed(userId);
            // Ignored while connected, like an invite.
            if (mediaController.isConnected()) return;

            boolean mediaOn = mediaController.rejoinMedia(true);
            lifeCycleEvents.onApplyChanged(true, false, mediaOn);
        }

        @Override
        public void onHandUpRejected(String handUpUserId) {
            super.onHandUpRejected(handUpUserId);
            if (mediaController.isConnected()) return;
            // The rejoin result is not used; listeners get a rejected hand raise with media off.
            mediaController.rejoinMedia(false);

            lifeCycleEvents.onApplyChanged(false, false, false);
        }

        @Override
        public void onConMikeStatusChanged(final String roomId, String userId, String uid, final int cmd,
                                           final int cameraStatus, final int mikeStatus, int type) {
            super.onConMikeStatusChanged(roomId, userId, uid, cmd, cameraStatus, mikeStatus, type);
            // Commands that are not valid con-mike statuses are ignored; isConMike decides between
            // add or update and removal.
            if (MeetingUserStatusModel.isValidConMikeStatus(cmd)) {
                updateLinkedUser(userId, uid, MeetingUserStatusModel.isConMike(cmd), cameraStatus, mikeStatus);
            }
        }

        @Override
        public void onMuteByHost(String roomId, String userId, boolean muteCamera, boolean muteMike, boolean showTip) {
            super.onMuteByHost(roomId, userId, muteCamera, muteMike, showTip);
            // 静音
            if (muteMike && mediaController.isMicOn()) {
                mediaController.closeMic();
                lifeCycleEvents.muteMike(true, userId, showTip);
            }

            if (muteCamera && mediaController.isCameraOn()) {
                mediaController.closeCamera();
                lifeCycleEvents.muteCamera(true, userId);
            }
        }

        @Override
        public void onMeetingModeChanged(String videoClerkId, int mode) {
            super.onMeetingModeChanged(videoClerkId, mode);
            // 模式发生切换
            onModeChanged(mode);
        }

        @Override
        public void onConMikeQuit(String roomId, String from, String to) {
            super.onConMikeQuit(roomId, from, to);
            // The removal path mutes both streams whatever the status values, so the zeros do not
            // choose the mute.
            updateLinkedUser(from, to, false, 0, 0);
        }

        @Override
        public void onScreenShareStarted(String roomId, String userId, String uid) {
            super.onScreenShareStarted(roomId, userId, uid);

            // 共享屏幕
            LogSdk.d(TAG, "onShareScreen: " + uid);
            addShareScreen(uid);
            // A new screen share clears the pending join flag.
            mediaController.setJoinPending(false);
        }

        @Override
        public void onKickedByHost(String roomId, String userId) {
            super.onKickedByHost(roomId, userId);

            // Finishing stops release from sending requests; listeners get kickByHost instead of
            // destroy.
            setFinishing(true);
            lifeCycleEvents.kickByHost(userId);
            releaseMeeting();
        }

        @Override
        public void onHostTransferred(String roomId, String from, String to, int type) {
            super.onHostTransferred(roomId, from, to, type);
            // 主持人发生改变事件
            onHostChanged(to, true, type);
        }

        @Override
        public void onFileShareStarted(String roomId, String userId, String fileBizId, int index) {
            super.onFileShareStarted(roomId, userId, fileBizId, index);

            // 文件共享
            LogSdk.d(TAG, "onShareFile: ");
            clearShareScreen();
            // File sharing replaces any screen share; the join stays pending only when this user
            // is the one sharing.
            mediaController.setJoinPending(isMyUserId(userId));
        }

        @Override
        public void onMainScreenChanged(String roomId, String userId, String uid, int cameraStatus) {
            super.onMainScreenChanged(roomId, userId, uid, cameraStatus);
            // 主屏幕发生变更
            updateMainScreenUid(uid);
        }

        @Override
        public void onAudioRouteChanged(int route) {
            super.onAudioRouteChanged(route);
            LogSdk.d(TAG, "onAudioRouteChanged: " + route);
            // Routes 0, 2 and 5 lock the audio route and any other route unlocks it.
            setAudioRoute(route == 0
                    || route == 2
                    || route == 5);
        }

        @Override
        public void onFileShareStopped(String roomId, String userId, String fileBizId, String targetId) {
            super.onFileShareStopped(roomId, userId, fileBizId, targetId);

            // 文件共享退出
            mediaController.setJoinPending(false);
        }

        @Override
        public void onScreenShareStopped(String roomId, String userId, String uid, String targetId) {
            super.onScreenShareStopped(roomId, userId, uid, targetId);
            LogSdk.d(TAG, "onShareScreenQuit: ");
            clearShareScreen();
        }

        /**
         * The exclusive or acts only on a change: old false and route 2 set the lock and notify
         * once, and a second route 2 event does nothing.
         */
        private void setAudioRoute(boolean newLocked) {
            boolean old = mediaController.isLocked();
            if (newLocked ^ old) {
                mediaController.setLocked(newLocked);
                lifeCycleEvents.audioRouteChanged(newLocked);
            }
        }
    }

    /**
     * Forwards the formatted time to listeners at start and on every tick.
     */
    private class TimerListener extends MeetingTimer.TimerCallback {

        private void recordTime(String formattedTime) {
            lifeCycleEvents.recordTime(formattedTime);
        }

        @Override
        public void onStart(long time, String formattedTime) {
            super.onStart(time, formattedTime);
            recordTime(formattedTime);
        }

        @Override
        public void onTick(long time, String formattedTime) {
            super.onTick(time, formattedTime);
            recordTime(formattedTime);
        }
    }

    /**
     * Reacts to the rejoin helper's results and call-state changes for the current meeting.
     */
    private class ReJoinHandler implements RejoinManager.RejoinCallback {

        @Override
        public void onRejoinSuccess(ReJoinCtoModel rejoinInfo) {
            // After a con-mike error, media is reset before the list is refetched; the included
            // meeting state is applied as a non-normal refresh.
            if (isNotReady()) return;
            if (rejoinInfo.isConMikeError()) {
                mediaController.resetMedia();
                lifeCycleEvents.onDeviceUpdatedByRemote();
            }

            // 刷新连麦用户列表
            fetchMikeUsers();

            parseMeetingState(rejoinInfo.getMeetingState(), false);
        }

        @Override
        public void onRejoinFailed(NetworkException exception) {
            // Leaving is set but finishing is not, so a leave request is still sent and a host
            // leaves rather than ends the room.
            lifeCycleEvents.onReJoinFail(exception);
            setLeaving(true);
            releaseMeeting();
        }

        @Override
        public void onLocalCallingChanged(boolean isLocalCalling) {
            if (isNotReady()) return;
            // A starting call mutes and pauses local media; when it ends only listeners are told,
            // and media comes back through resumeAfterCall or resumeLocalVideo.
            if (isLocalCalling) {
                streamController.muteLocalVideoStream(true);
                streamController.muteLocalAudioStream(true);
                mediaController.pause();
            }

            lifeCycleEvents.onLocalCallingChanged(isLocalCalling);
        }
    }
}

/*
 * Tracks and drives document sharing, screen sharing and the live meeting's main picture for one
 * meeting room, turning server pushes and full state snapshots into values posted on getEvents()
 * and the user list presenter. Pushes arrive through ShareEventListener and snapshots through
 * MeetingStateListener into applyMeetingState; user actions such as clickShareFile,
 * onActivityResult, stopShare, cancelFileShare and onPageChanged call MeetingApi, and the
 * callbacks update the three state holders before refreshFileEnable recomputes the toolbar state.
 * ShareFileState keeps two independent halves: the document currently shown (fileBizId, sharer,
 * page) and this user's own uploaded file (shareFileId, conversion state, auto-share id). Page
 * turns from this user pass through a one-second debounce before reaching the server. The
 * constructor registers both listeners and starts the debounce subscription, so release must be
 * called to undo them.
 */
package com.zennoria.meeting.app.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import androidx.core.util.Pair;

import com.kingdee.eas.eclite.model.Me;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.meeting.common.helper.PersonSyncHelper;
import com.galvonex.meeting.common.model.PersonInfo;
import com.galvonex.meeting.common.provider.ContactPicker;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ApiRequestParams;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.control.MeetingControlListener;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.MeetingStateBean;
import com.zennoria.meeting.app.request.MeetingStateRequest;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.request.ShareFileList;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.request.ShareScreenModel;
import com.zennoria.meeting.app.ui.MeetingContext;
import com.zennoria.meeting.app.ui.info.CameraStatusInfo;
import com.zennoria.meeting.app.ui.info.DialogParams;
import com.zennoria.meeting.app.ui.info.ShareItem;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.zennoria.meeting.app.R.string.*;

/**
 * Description：会议共享逻辑类<br>
 */

public class MeetingShareManager extends BaseMeetingHelper {

    private static final String TAG = "MeetingShareManager";

    //状态相关
    private ShareFileState fileShareState = new ShareFileState();
    /**
     * Screen share counts as active while its uid is set; the snapshot and push handlers reset it
     * whenever a document share or a main-picture change takes over, and the reverse holds for the
     * file state.
     */
    private ScreenShareState screenShareState = new ScreenShareState();
    /**
     * Remembers the last main-picture user, uid and camera status so a repeated report of the same
     * picture does not push another CameraStatusInfo.
     */
    private MainScreenState mainScreenState = new MainScreenState();
    /**
     * Registered on MeetingManager in the constructor and removed in release; it routes full
     * meeting snapshots into applyMeetingState.
     */
    private MeetingEventListener meetingStateListener = new MeetingStateListener();

    //文件相关
    private long shareRequestId = -1;
    /**
     * Bound to the main looper, so tasks posted here touch the animator and LiveData-style event
     * values on the main thread; release clears every pending task at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Produces the upload spinner angle while this user's file is converting; created once in
     * initSpinAnimator and ended in release.
     */
    private ValueAnimator spinAnimator;
    /**
     * Writes -1 to the spin angle after ending the animator, the same value the end listener
     * writes, so the spinner is hidden even when the animator was never running and end() fires no
     * callback.
     */
    private Runnable hideSpinnerTask = new Runnable() {
        @Override
        public void run() {
            if (spinAnimator.isRunning() || spinAnimator.isStarted()) {
                spinAnimator.end();
            }
            getEvents().getSpinAngle().setValue(-1);
        }
    };

    /**
     * Re-enables the comment control; updateFileIcon schedules it 3000 ms after disabling that
     * control and resetMoreIcon cancels it.
     */
    private Runnable showMoreIconTask = new Runnable() {
        @Override
        public void run() {
            getEvents().getCommentEnabled().setValue(true);
        }
    };

    /**
     * Listens only to pushes for this room id; removed from MeetingControlCenter in release.
     */
    private ShareEventListener shareEventListener;
    /**
     * Subscription of the page-turn debounce chain; disposed in release.
     */
    private Disposable disposable;
    /**
     * Entry point of the debounce chain, filled in when the chain is subscribed; null until then,
     * which onPageChanged handles by calling the server directly.
     */
    private Emitter<Integer> emitter;

    /**
     * Registering the listeners here means any push or snapshot for the room is applied as soon as
     * it arrives, so release is the required counterpart when the meeting screen goes away.
     */
    public MeetingShareManager(MeetingContext context) {
        super(context);
        shareEventListener = new ShareEventListener(getRoomId());
        MeetingControlCenter.getInstance().addListener(shareEventListener);
        MeetingManager.getInstance().addListener(meetingStateListener);

        initEmitter();
        initSpinAnimator();

    }

    /**
     * Fetches the file's details and only starts the share when the file reports a successful
     * conversion; any other state is dropped without feedback.
     */
    private void loadShareFile(String fileId) {
        MeetingApi.getShareFile(getRoomId(), fileId, new ApiCallback<ShareFileModel>() {
            @Override
            protected void onSuccess(ShareFileModel data) {
                super.onSuccess(data);
                if (data.isSuccess()) {
                    startFileShare(data);
                }
            }
        });
    }

    /**
     * The name arrives asynchronously, so a quick change of sharer can let an earlier lookup post
     * its name after a later one.
     */
    private void updateSharerName(String sharerUserId) {
        getCommonHelper().fetchPerson(sharerUserId, new PersonSyncHelper.Callback() {
            @Override
            public void onPersonLoaded(PersonInfo person) {
                getEvents().getSharerName().setValue(person.getPersonDetail().name);
            }
        });
    }

    private boolean isCurrentUser(String user) {
        return MeetingManager.getInstance().isMyUserId(user);
    }


    /**
     * Asks the server to start sharing this user's converted file, then makes this user the
     * document sharer locally.
     */
    private void startFileShare(final ShareFileModel data) {
        // In host mode a participant who is not connected to media cannot share: with a raised
        // hand they only see a wait message, otherwise dialog index 3 is posted, and no request is
        // sent.
        if (getMeeting().isHostMode() && !getMediaController().isConnected()) {
            //主机共享时主机没有连接
            if (getMediaController().isHandRaised()) {
                getEvents().getPendingText().setValue(ResourceUtils.getString(meeting_toast_wait_for_host));
            } else {
                getEvents().getDialogIndex().setValue(3);
            }
            return;
        }
        // Marks the model as shared by this user before it is placed in the ShareItem posted on
        // success.
        data.setShareUserId(MeetingManager.getInstance().getMyUserId());
        MeetingApi.startShareFile(getRoomId(), data.getId(), new ApiRequestParams() {
            @Override
            public boolean onError(NetworkException e) {
                // These two server error codes are turned into an acknowledgement dialog carrying
                // the server message and reported as handled; every other error goes to the
                // default handling.
                if (e.getErrorCode() == 6000003 || e.getErrorCode() == 6000011) {
                    getEvents().getInfoState().setValue(new DialogParams(ResourceUtils.getString(meeting_dialog_share_file_error), e.getErrorMessage())
                            .setButtonText(ResourceUtils.getString(meeting_dialog_i_known)));
                    return true;
                }
                return super.onError(e);
            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                // set with this user as sharer already clears shareFileId, and clearFileShare then
                // also drops the conversion state and the auto-share id, because the uploaded file
                // has now become the shown document.
                fileShareState.set(data.getId(), MeetingManager.getInstance().getMyUserId(), 0);
                fileShareState.clearFileShare();
                updateSharerName(MeetingManager.getInstance().getMyUserId());
                // Because this user is now the sharer, this posts toolbar state 3.
                refreshFileEnable();
                getEvents().getInfoItem().setValue(new ShareItem(true, data));
                getMeetingHelper().notifyShareUpdated(MeetingManager.getInstance().getMyUserId());
                // Paired with resetFileShareState, which sets the same flag back to false when the
                // own share ends.
                MeetingManager.getInstance().getMediaController().setJoinPending(true);
            }
        });
    }

    /**
     * Applies a full meeting snapshot in priority order: an active screen share wins over a
     * document share, and the main picture is applied only when neither is active.
     */
    private void applyMeetingState(MeetingStateBean stateBean, boolean checkFileShareStatus) {
        // Passed false for restored snapshots, so only fresh snapshots reload this user's uploaded
        // file list.
        if (checkFileShareStatus) {
            syncFileShareStatus();
        }
        //更新静音状态和会议标题
        getUserListPresenter().setFlags(stateBean.isMuteAll(), stateBean.isMuteStatus());
        getUserListPresenter().setTitle(stateBean.getTitle());

        String screenUid = stateBean.getShareScreenUid();
        String screenUserId = stateBean.getShareScreenUserId();
        // Both screen fields must be present; if the snapshot also names a document, the document
        // is ignored and the shown-document half of the file state is cleared.
        if (!TextUtils.isEmpty(screenUid) && !TextUtils.isEmpty(screenUserId)) {
            //当前有人共享桌面时
            restoreScreenShare(screenUserId, screenUid);
            // reset clears only the shown document; this user's upload and its conversion state
            // survive.
            fileShareState.reset();
            refreshFileEnable();
            return;
        }

        String fileBizId = stateBean.getFileBizId();
        String fileUserId = stateBean.getShareFileUserId();
        // Same rule for documents: both the business id and the sharer must be present, otherwise
        // the snapshot is treated as having no document share.
        if (!TextUtils.isEmpty(fileBizId) && !TextUtils.isEmpty(fileUserId)) {
            //当前有人共享文档
            applyFileShare(fileUserId, fileBizId, stateBean.getIndex());
            refreshFileEnable();
            screenShareState.reset();
            return;
        }

        //桌面共享和文档共享都结束时，判断是否需要重置界面
        refreshFileEnable();
        // The share view is cleared only when something was being shown, so repeated idle
        // snapshots do not post empty ShareItems.
        if (screenShareState.isSharing() || fileShareState.isSharing()) {
            screenShareState.reset();
            fileShareState.reset();
            getEvents().getInfoItem().setValue(new ShareItem());
        }
        // Main-picture data in the snapshot is used only for live meetings.
        if (getMeeting().isLiveMeeting()) {
            //更新会议主画面相关信息
            String mainUserId = stateBean.getMainScreenUserId();
            String mainUid = stateBean.getMainScreenUid();
            int cameraStatus = stateBean.getMainScreenCameraStatus();
            updateMainScreen(mainUserId, mainUid, cameraStatus);
        }
    }


    /**
     * Restarts the spinner only when it is not running, so repeated converting reports do not
     * reset the angle to 0 each time.
     */
    private void startSpinAnimation() {
        if (spinAnimator.isRunning()) {
            return;
        }
        // end() before start() guarantees the animation begins again from 0.
        spinAnimator.end();
        spinAnimator.start();
    }


    private void initSpinAnimator() {
        // Counts 0 to 359 linearly over 2000 ms, about one degree every 5.6 ms; halfway through
        // the angle is about 179.
        spinAnimator = ValueAnimator.ofInt(0, 359).setDuration(2000);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentAngle = (int) animator.getAnimatedValue();
                getEvents().getSpinAngle().setValue(currentAngle);
            }
        });
        // Repeats forever, so the spinner stops only through end(), called by hideSpinnerTask,
        // startSpinAnimation or release.
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // -1 is the value the view reads as no spinner, written here and in
                // hideSpinnerTask.
                getEvents().getSpinAngle().setValue(-1);
            }
        });
    }


    private void initEmitter() {
        // The subscription is scheduled on the main thread, so emitter is set slightly after the
        // constructor returns; debounce then forwards only the last index once 1000 ms pass
        // without a new one, e.g. pages 3, 4 and 5 sent 200 ms apart produce a single request for
        // 5.
        disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                //上下翻页防抖动
                MeetingShareManager.this.emitter = emitter;
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer index) throws Exception {
                        // Runs on the main thread after the quiet period; changeFilePage itself
                        // skips the request when no document is shown.
                        changeFilePage(index);
                    }
                });
    }

    /**
     * Stops the shown document on the server and clears local state only once the server state is
     * applied, so a failed request leaves the share as it was.
     */
    private void quitFileShare() {
        MeetingApi.stopShareFile(getRoomId(), fileShareState.fileBizId, new MeetingStateRequest() {
            @Override
            public void onStateApplied() {
                super.onStateApplied();
                fileShareState.reset();
                resetFileShareState();
            }
        });
    }

    /**
     * Shared by quitFileShare and releaseOwnFileShare; it resets the toolbar, empties the share
     * view and clears the join-pending flag set when the own share started.
     */
    private void resetFileShareState() {
        refreshFileEnable();
        getEvents().getInfoItem().setValue(new ShareItem());
        MeetingManager.getInstance().getMediaController().setJoinPending(false);
    }

    /**
     * Local screen state is cleared only after the server applies the stop, mirroring
     * quitFileShare.
     */
    private void stopScreenShare() {
        MeetingApi.stopShareScreen(getRoomId(), new MeetingStateRequest() {
            @Override
            public void onStateApplied() {
                super.onStateApplied();
                screenShareState.reset();
                getEvents().getInfoItem().setValue(new ShareItem());
            }
        });
    }

    /**
     * Maps the file state to a toolbar value: this user sharing gives 3 whatever fileState is,
     * otherwise a converted upload (fileState 1) gives 2, and every other case (-1, 0 or 3) gives
     * 1.
     */
    private void refreshFileEnable() {
        int currentState = fileShareState.isSelfSharing() ?
                3
                : fileShareState.fileState == 1 ?
                2
                : 1;
        LogSdk.d(TAG, "updateFileEnable: " + currentState);
        //更新工具栏按钮状态
        getEvents().getLastIndex().setValue(currentState);
        // Value 1 means no own share and no converted upload, so the comment control is re-enabled
        // at once and any delayed re-enable is cancelled.
        if (currentState == 1) {
            //更新更多按钮状态
            resetMoreIcon();
        }
    }


    //更新文件共享状态
    private void syncFileShareStatus() {
        // Only the first entry that passes isMyUserId is used. If that file is already shared by
        // this user, nothing is pending. Otherwise its conversion state becomes fileState:
        // converting gives 0 with the spinner, success gives 1, failure gives 3. An empty list or
        // no match leaves the state unchanged.
        MeetingApi.getShareFileList(getRoomId(), new ApiCallback<ShareFileList>() {
            @Override
            protected void onSuccess(ShareFileList data) {
                super.onSuccess(data);
                List<ShareFileModel> list = data.getList();
                for (ShareFileModel bean : list) {
                    if (!MeetingManager.getInstance().isMyUserId(bean.getUserId())) {
                        continue;
                    }
                    if (bean.isSharedByMe()) {
                        fileShareState.shareFileId = null;
                        fileShareState.fileState = -1;
                        // Posted rather than run directly so the animator is ended on the main
                        // thread.
                        handler.post(hideSpinnerTask);
                        return;
                    }
                    fileShareState.shareFileId = bean.getId();
                    if (bean.isConverting()) {
                        fileShareState.fileState = 0;
                        startSpinAnimation();
                    } else if (bean.isSuccess()) {
                        fileShareState.fileState = 1;
                        handler.post(hideSpinnerTask);
                    } else if (bean.isFail()) {
                        fileShareState.fileState = 3;
                        handler.post(hideSpinnerTask);
                    }
                    break;
                }
            }

        });

    }

    /**
     * Auto-shares only when all three hold: an upload exists, setAutoShare(true) captured that
     * same upload id, and conversion succeeded. For example, after setAutoShare(true) on upload A,
     * picking upload B makes the ids differ and nothing is shared.
     */
    private void tryAutoShareFile() {
        if (TextUtils.isEmpty(fileShareState.shareFileId)) {
            return;
        }
        if (!TextUtils.equals(fileShareState.autoShareFileId, fileShareState.shareFileId)) {
            return;
        }
        if (fileShareState.fileState != 1) {
            return;
        }
        resendFileShare();
    }

    //用于选择文件后上传
    private void handleFilePicked(String bizId, String fileId) {
        // Uploads the picked file and stores the returned id as this user's pending file; an
        // already converted file goes straight to startFileShare, anything else waits for
        // onFileConverted.
        MeetingApi.uploadShareFile(getRoomId(), bizId, fileId, new ApiCallback<ShareFileModel>() {
            @Override
            protected void onSuccess(ShareFileModel data) {
                super.onSuccess(data);
                fileShareState.shareFileId = data.getId();
                if (data.isSuccess()) {
                    fileShareState.fileState = 1;
                    startFileShare(data);
                } else {
                    // Converting state: column index 1 and the spinner run until onFileConverted
                    // reports a result for this id.
                    fileShareState.fileState = 0;
                    getEvents().getColIndex().setValue(1);
                    startSpinAnimation();
                }
                // Runs for both branches; startFileShare completes later, so here the toolbar
                // still reflects the not-yet-shared upload.
                refreshFileEnable();
            }

        });
    }

    /**
     * Skips the screen share when the same user and uid are already shown, so repeated snapshots
     * do not rebuild the share view or renotify.
     */
    private void restoreScreenShare(String userId, String serviceId) {
        if (screenShareState.matches(userId, serviceId)) {
            return;
        }
        startScreenShare(userId, serviceId);
    }

    /**
     * Records the sharer first so isScreenSharerUser and stopShare see the new share before the
     * view and the meeting helper are notified.
     */
    private void startScreenShare(String userId, String serviceId) {
        screenShareState.set(userId, serviceId);
        updateSharerName(userId);
        getEvents().getInfoItem().setValue(new ShareItem(true, ShareScreenModel.newInstance(serviceId)));
        getMeetingHelper().notifyShareUpdated(userId);
    }

    /**
     * For the same document and sharer only the page is updated, and only when it differs; a
     * different document or sharer triggers a fresh fetch of the file details.
     */
    private void applyFileShare(String userId, final String fileBizId, final int index) {
        if (fileShareState.matches(userId, fileBizId)) {
            if (fileShareState.currentIndex != index) {
                fileShareState.currentIndex = index;
                getEvents().getRowIndex().setValue(index);
            }
        } else {
            requestFileShare(userId, fileBizId, index);
        }
    }

    //共享文件，收到共享推送，直接拿取文件详情加入观看
    private void requestFileShare(final String userId, final String fileBizId, final int index) {
        // The request id is kept so onFileShareStopped can cancel this fetch when the share ends
        // before the reply arrives.
        shareRequestId = MeetingApi.getShareFile(getRoomId(), fileBizId, new ApiCallback<ShareFileModel>() {
            @Override
            protected void onSuccess(ShareFileModel data) {
                super.onSuccess(data);
                // The local state changes only when the fetched file reports success; otherwise
                // nothing is shown and the state stays as it was.
                if (data.isSuccess()) {
                    fileShareState.set(fileBizId, userId, index);
                    updateSharerName(userId);
                    data.setShareUserId(userId);
                    refreshFileEnable();
                    getEvents().getInfoItem().setValue(new ShareItem(true, data).setIndex(index));
                    getMeetingHelper().notifyShareUpdated(userId);
                }
            }

        });
    }

    /**
     * Sends this user's page turn for the shown document; nothing is sent when no document is
     * shown.
     */
    private void changeFilePage(final int index) {
        if (fileShareState.fileBizId == null) {
            return;
        }
        MeetingApi.changeSharePage(getRoomId(), fileShareState.fileBizId, index, new ApiCallback<String>() {
            // On failure the view receives the pair (last confirmed page, requested page) so it
            // can return; for example, a failed move from page 2 to 5 posts (2, 5).
            @Override
            protected void onFail(NetworkException e) {
                super.onFail(e);
                //通知恢复原来位置
                getEvents().getPageRange().setValue(Pair.create(fileShareState.currentIndex, index));
            }

            @Override
            protected void onSuccess(String data) {
                super.onSuccess(data);
                // currentIndex moves only after the server accepts, so it always holds the last
                // confirmed page used by the failure path.
                fileShareState.currentIndex = index;
            }
        });
    }


    /**
     * 是不是文件分享的发送者
     */
    public boolean isFileSharerUser(String currentUserId) {
        // With no document shown sharerUserId is null, so a null argument also matches.
        return TextUtils.equals(currentUserId, fileShareState.sharerUserId);
    }

    /**
     * 是不是桌面分享的发送者
     */
    public boolean isScreenSharerUser(String currentUserId) {
        return TextUtils.equals(currentUserId, screenShareState.userId);
    }

    public boolean isMainScreenUser(String currentUserId) {
        return TextUtils.equals(currentUserId, mainScreenState.userId);
    }

    /**
     * 用于判断会议是否在桌面共享或者文档共享
     */
    public boolean isSharing() {
        // True while either a document or a screen is shown; this user's pending upload does not
        // count.
        return fileShareState.isSharing() || screenShareState.isSharing();
    }


    /**
     * 文件状态描述
     * -1  未进行文件共享
     * 0   转码中
     * 1   转码成功
     * 3   转码失败
     *
     */
    public int clickShareFile(Activity activity) {
        // Returns 0 when this user already shares a document, without any other action.
        if (!TextUtils.isEmpty(fileShareState.fileBizId) && fileShareState.isSelfSharing()) {
            return 0;
        }
        //没有文件或者转码失败时重新选择文件
        if (TextUtils.isEmpty(fileShareState.shareFileId) || fileShareState.fileState == 3) {
            // Opens the file picker with request code 1008, which onActivityResult checks to route
            // the chosen file into handleFilePicked; the return is 0 as when nothing was done.
            ContactPicker.getInstance().getFileProvider().selectFile(activity, ResourceUtils.getString(meeting_share_select_file_title), 1008);
            return 0;
        }
        // A pending upload yields 1 while converting and 2 once converted; an upload with
        // fileState -1 falls through to 0.
        if (fileShareState.fileState == 0) {
            return 1;
        }
        if (fileShareState.fileState == 1) {
            return 2;
        }
        return 0;
    }


    /**
     * Cancels any delayed re-enable and enables the comment control immediately.
     */
    public void resetMoreIcon() {
        LogSdk.d(TAG, "resetMoreIconNow: ");
        handler.removeCallbacks(showMoreIconTask);
        getEvents().getCommentEnabled().setValue(true);
    }

    /**
     * A shown document is stopped in preference to a screen share; with neither active nothing is
     * sent.
     */
    public void stopShare() {
        if (fileShareState.isSharing()) {
            quitFileShare();
        } else if (screenShareState.isSharing()) {
            stopScreenShare();
        }
    }

    /**
     * Builds the stop-share confirmation title only while something is shared. This user's own
     * document uses the plain file title; otherwise the sharer's name is included when found.
     */
    public void updateStopShareTitle() {
        if (isSharing()) {
            String stopTitle;
            if (isSelfFileSharer()) {
                stopTitle = ResourceUtils.formatWithRes(meeting_dialog_stop_share_format_title, meeting_share_file);
            } else {
                String sharerTitle = ResourceUtils.getString(isFileShareActive() ? meeting_share_file : meeting_share_screen);
                String sharerUserId = isFileShareActive() ? fileShareState.sharerUserId : screenShareState.userId;
                // When the sharer's details are unknown locally, the title falls back to the form
                // without a name.
                PersonDetail detail = getCommonHelper().findPersonDetail(sharerUserId);
                stopTitle = detail == null ?
                        ResourceUtils.getFormattedString(meeting_dialog_stop_share_format_title, sharerTitle)
                        : ResourceUtils.getFormattedString(meeting_dialog_stop_other_share_title, detail.name, sharerTitle);
            }
            getEvents().getCommentDraft().setValue(stopTitle);
        }
    }

    /**
     * Deletes this user's pending upload on the server; without one nothing is sent.
     */
    public void cancelFileShare() {
        if (TextUtils.isEmpty(fileShareState.shareFileId)) {
            return;
        }
        MeetingApi.deleteShareFile(getRoomId(), fileShareState.shareFileId, new ApiRequestParams() {
            @Override
            protected void onSuccess(String data) {
                super.onSuccess(data);
                fileShareState.shareFileId = null;
                // The toast is chosen from fileState before it is cleared: cancelling a converting
                // file and deleting a converted one give different messages, and a failed file
                // gives none.
                if (fileShareState.fileState == 0) {
                    getEvents().getPendingText().setValue(ResourceUtils.getString(meeting_toast_cancel_file));
                } else if (fileShareState.fileState == 1) {
                    getEvents().getPendingText().setValue(ResourceUtils.getString(meeting_toast_delete_file));
                }
                fileShareState.fileState = -1;
                handler.post(hideSpinnerTask);
                refreshFileEnable();
            }
        });
    }

    /**
     * Re-fetches the pending upload and shares it if its conversion succeeded; used by
     * tryAutoShareFile.
     */
    public void resendFileShare() {
        loadShareFile(fileShareState.shareFileId);
    }

    /**
     * Clears this user's own document share locally only, with no server request; it does nothing
     * when someone else is the sharer.
     */
    public void releaseOwnFileShare() {
        if (!fileShareState.isSelfSharing()) {
            return;
        }
        fileShareState.reset();
        resetFileShareState();
    }

    public boolean isSelfFileSharer() {
        return isFileSharerUser(MeetingManager.getInstance().getMyUserId());
    }

    public boolean isFileShareActive() {
        return fileShareState.isSharing();
    }

    public boolean isScreenShareActive() {
        return screenShareState.isSharing();
    }

    /**
     * Last page confirmed by the server or pushed by the sharer; 0 when no document is shown.
     */
    public int getCurrentIndex() {
        return fileShareState.currentIndex;
    }

    public String getMainUserId() {
        return mainScreenState.getUserId();
    }

    //摄像头开关回调，更新数据，判断是否需要更新UI
    public void updateMainScreen(String userId, String serviceId, int cameraStatus) {
        // For this user the reported camera status is replaced by the local camera state, 1 for on
        // and 0 for off.
        if (Me.get().isCurrentMe(userId)) {
            //若是自己则取本地摄像头状态
            cameraStatus = getMediaController().isCameraOn() ? 1 : 0;
        }
        // Any shown share item is emptied first, even when the ids below turn out to be empty and
        // the method returns.
        if (getEvents().getInfoItem().getValue() != null && !getEvents().getInfoItem().getValue().isEmpty()) {
            getEvents().getInfoItem().setValue(new ShareItem());
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(serviceId)) {
            return;
        }
        // The setting and the UI are updated only when user, uid or camera status differ from the
        // stored values; for example, the same user and uid with camera going from 1 to 0 updates,
        // an identical report does not.
        if (mainScreenState.update(userId, serviceId, cameraStatus)) {
            //只有主画面信号UI才更新
            getSettingsHelper().setMainUid(serviceId);
            getEvents().getActionInfo().setValue(new CameraStatusInfo(userId, serviceId, cameraStatus));
        }
    }

    /**
     * While this user's upload is converting or converted, the comment control is disabled; with
     * the camera on it is re-enabled 3000 ms later, and removing the old task first keeps only one
     * pending re-enable.
     */
    public void updateFileIcon(boolean cameraOn) {
        LogSdk.d(TAG, "setShareFileIcon: " + cameraOn);
        if (fileShareState.fileState == 0 || fileShareState.fileState == 1) {
            getEvents().getCommentEnabled().setValue(false);
            if (cameraOn) {
                handler.removeCallbacks(showMoreIconTask);
                handler.postDelayed(showMoreIconTask, 3000);
            }
        }
    }


    /**
     * Consumes only the picker result with request code 1008 and RESULT_OK (-1); returns false for
     * anything else so other handlers can take it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1008 && resultCode == -1) {
            String bizId = data.getStringExtra(ContactPicker.getInstance().getFileProvider().getBizIdKey());
            String fileId = data.getStringExtra(ContactPicker.getInstance().getFileProvider().getFileIdKey());
            handleFilePicked(bizId, fileId);
            return true;
        }
        return false;
    }

    /**
     * The current pending upload id is captured at call time, so auto-share applies only to that
     * upload.
     */
    public void setAutoShare(boolean autoShare) {
        fileShareState.setAutoShare(autoShare);
    }

    /**
     * Outside any share, updates the main picture when the main-picture user and uid report a new
     * camera status; reports for other users are ignored.
     */
    public void onUserStatusChanged(MeetingUserStatusModel model) {
        if (isSharing()) {
            // 如果有人正在桌面分享或者文档分享，则无需
            return;
        }
        if (TextUtils.equals(model.getUserId(), mainScreenState.userId)
                && TextUtils.equals(model.getUid(), mainScreenState.uid)
                && model.getCameraStatus() != mainScreenState.cameraStatus) {

            updateMainScreen(model.getUserId(), model.getUid(), model.getCameraStatus());
        }
    }

    /**
     * Undoes the constructor: listeners are removed, the page-turn chain is completed and
     * disposed, and pending handler tasks are dropped.
     */
    public void release() {
        MeetingControlCenter.getInstance().removeListener(shareEventListener);
        MeetingManager.getInstance().removeListener(meetingStateListener);

        if (emitter != null) emitter.onComplete();
        disposable.dispose();

        // Set before ending the spinner so no state check sees a converting upload after release.
        fileShareState.fileState = -1;
        spinAnimator.end();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Normally goes through the one-second debounce; before the chain is subscribed, the page is
     * sent right away.
     */
    public void onPageChanged(int index) {
        // onPageChanged防抖
        if (emitter != null) {
            emitter.onNext(index);
        } else {
            changeFilePage(index);
        }
    }

    /**
     * Handles server pushes for this room. Most share handlers ignore pushes while MeetingManager
     * reports a call in progress.
     */
    private class ShareEventListener extends MeetingControlListener {

        private ShareEventListener(String roomId) {
            super(roomId);
        }

        @Override
        public void onRoomInfoChanged(String roomId, String topic, int lockCamera, int lockAudio, int lockAudioAll) {
            super.onRoomInfoChanged(roomId, topic, lockCamera, lockAudio, lockAudioAll);
            //更新会议标题
            getUserListPresenter().setTitle(topic);
        }

        //共享文件被删除
        @Override
        public void onFileDeleted(String roomId, String userId, String fileId) {
            super.onFileDeleted(roomId, userId, fileId);
            // Deletions made by this user are ignored here.
            if (isCurrentUser(userId)) {
                return;
            }
            // Only a host deleting this user's pending upload clears it and tells the user;
            // deleting any other file has no effect.
            if (TextUtils.equals(fileShareState.shareFileId, fileId) && MeetingManager.getInstance().isHost(userId)) {
                fileShareState.clearFileShare();
                getEvents().getInfoState().setValue(new DialogParams(ResourceUtils.getString(meeting_dialog_tip_file_deleted)));
                getEvents().getColIndex().setValue(4);
                handler.post(hideSpinnerTask);
                refreshFileEnable();
            }
        }

        //某人共享文档
        @Override
        public void onFileShareStarted(String roomId, String fileUserId, String fileBizId, int index) {
            super.onFileShareStarted(roomId, fileUserId, fileBizId, index);
            if (MeetingManager.getInstance().isCalling()) {
                return;
            }
            // This user's own share start was already applied by startFileShare, so its push is
            // ignored.
            if (isCurrentUser(fileUserId)) {
                return;
            }
            // A document share replaces any screen share locally.
            screenShareState.reset();
            applyFileShare(fileUserId, fileBizId, index);
            PersonDetail personDetail = getCommonHelper().findPersonDetail(fileUserId);
            if (personDetail != null) {
                getEvents().getPendingText().setValue(ResourceUtils.getFormattedString(meeting_toast_someone_share_file, personDetail.name));
            }
        }

        //某人共享桌面
        @Override
        public void onScreenShareStarted(String roomId, String screenShareUserId, String serviceId) {
            super.onScreenShareStarted(roomId, screenShareUserId, serviceId);
            if (MeetingManager.getInstance().isCalling()) {
                return;
            }
            // Only the shown-document half is cleared, so this user's pending upload survives a
            // screen share.
            fileShareState.reset();
            restoreScreenShare(screenShareUserId, serviceId);
            PersonDetail detail = getCommonHelper().findPersonDetail(screenShareUserId);
            if (detail != null) {
                getEvents().getPendingText().setValue(ResourceUtils.getFormattedString(meeting_toast_someone_share_screen, detail.name));
            }
            refreshFileEnable();
        }


        //翻页
        @Override
        public void onFilePageChanged(String roomId, String directorUserId, String fileBizId, int index) {
            super.onFilePageChanged(roomId, directorUserId, fileBizId, index);
            if (MeetingManager.getInstance().isCalling()) {
                return;
            }
            // This user's own page turns are already reflected locally and are skipped.
            if (isCurrentUser(directorUserId)) {
                return;
            }
            // Page pushes for any other document are ignored.
            if (TextUtils.equals(fileShareState.fileBizId, fileBizId)) {
                fileShareState.currentIndex = index;
                getEvents().getRowIndex().setValue(index);
            }
        }

        //结束文档共享
        @Override
        public void onFileShareStopped(String roomId, String userId, String fileBizId, String targetId) {
            super.onFileShareStopped(roomId, userId, fileBizId, targetId);
            if (MeetingManager.getInstance().isCalling()) {
                return;
            }
            // Cancels the last file-details fetch so its reply does not re-show a share that has
            // just ended.
            if (shareRequestId != -1) {
                NetManager.getInstance().cancelRequest(shareRequestId);
            }
            // Only when this user stops their own share and the ids match is the state cleared
            // quietly, with no view reset or dialog.
            if (isCurrentUser(userId) && isCurrentUser(targetId)) {
                //自己结束自己的共享
                if (TextUtils.equals(fileShareState.fileBizId, fileBizId)) {
                    fileShareState.reset();
                    getMeetingHelper().notifyShareUpdated(targetId);
                    refreshFileEnable();
                }
            } else {
                // Otherwise the view is emptied only if the stopped document is the one shown, but
                // the document state is reset in every case; when this user was the target a
                // dialog explains that the host ended the share.
                if (TextUtils.equals(fileShareState.fileBizId, fileBizId)) {
                    getEvents().getInfoItem().setValue(new ShareItem());
                }
                if (MeetingManager.getInstance().isMyUserId(targetId)) {
                    getEvents().getInfoState().setValue(new DialogParams(ResourceUtils.getString(meeting_dialog_tip_file_quit_by_host)));
                }
                fileShareState.reset();
                getMeetingHelper().notifyShareUpdated(targetId);
                refreshFileEnable();
            }
        }

        //结束桌面共享
        @Override
        public void onScreenShareStopped(String roomId, String userId, String fileBizId, String targetId) {
            super.onScreenShareStopped(roomId, userId, fileBizId, targetId);
            if (MeetingManager.getInstance().isCalling()) {
                return;
            }
            // The view is emptied only if a screen share was shown, yet the state reset and
            // notification always run.
            if (screenShareState.isSharing()) {
                getEvents().getInfoItem().setValue(new ShareItem());
            }
            screenShareState.reset();
            getMeetingHelper().notifyShareUpdated(targetId);
            refreshFileEnable();
        }

        @Override
        public void onFileConverted(String roomId, String fileId, boolean success, String message) {
            super.onFileConverted(roomId, fileId, success, message);
            // Results for files other than this user's pending upload are ignored.
            if (!TextUtils.equals(fileId, fileShareState.shareFileId)) {
                return;
            }
            if (success) {
                // A repeated success or failure for the same state returns early, so toasts,
                // dialogs and the toolbar refresh happen once per change.
                if (fileShareState.fileState != 1) {
                    fileShareState.fileState = 1;
                    getEvents().getColIndex().setValue(2);
                    getEvents().getPendingText().setValue(ResourceUtils.getString(meeting_toast_file_convert_success));
                } else {
                    return;
                }
            } else {
                if (fileShareState.fileState != 3) {
                    fileShareState.fileState = 3;
                    getEvents().getColIndex().setValue(3);
                    getEvents().getDialogIndex().setValue(2);
                } else {
                    return;
                }
            }
            refreshFileEnable();
            handler.post(hideSpinnerTask);
        }


        @Override
        public void onMainScreenChanged(String roomId, String userId, String serviceId, int cameraOn) {
            super.onMainScreenChanged(roomId, userId, serviceId, cameraOn);
            // Main-picture pushes are only meaningful in live meetings.
            if (!getMeeting().isLiveMeeting()) {
                return;
            }
            //切换共享状态
            fileShareState.reset();
            screenShareState.reset();
            refreshFileEnable();
            updateMainScreen(userId, serviceId, cameraOn);
        }

        /**
         * 监听全体静音和成员静音
         */
        @Override
        public void onMuteChanged(String roomId, int lockAudio, boolean isAll) {
            super.onMuteChanged(roomId, lockAudio, isAll);
            // lockAudio 1 sets the all-members flag or this member's flag; only non-hosts get a
            // toast when muted individually.
            if (isAll) {
                getUserListPresenter().setMicAllowed(lockAudio == 1);
            } else {
                getUserListPresenter().setSecondaryFlag(lockAudio == 1);
                if (lockAudio == 1 && !getMeeting().isHost()) {
                    getEvents().getPendingText().setValue(ResourceUtils.getString(meeting_toast_be_mute));
                }
            }

        }
    }

    /**
     * 文档共享状态记录
     */
    private static class ShareFileState {
        /**
         * Business id of the shown document; a non-null value means a document share is active.
         */
        private String fileBizId;
        private String sharerUserId;
        private int currentIndex;
        private String shareFileId;
        /**
         * Conversion state of this user's pending upload: -1 none, 0 converting, 1 converted, 3
         * failed.
         */
        private int fileState = -1;
        /**
         * Upload id captured by setAutoShare(true); tryAutoShareFile shares only when it still
         * equals shareFileId.
         */
        private String autoShareFileId;

        //文档共享
        private boolean isSharing() {
            return fileBizId != null;
        }

        /**
         * Clears only the own-upload half: pending id, conversion state and auto-share id.
         */
        private void clearFileShare() {
            this.shareFileId = null;
            fileState = -1;
            autoShareFileId = null;
        }

        /**
         * Clears only the shown-document half; shareFileId and fileState are untouched.
         */
        private void reset() {
            fileBizId = null;
            sharerUserId = null;
            currentIndex = 0;
        }

        /**
         * False when no document is shown, as long as isMyUserId rejects a null id.
         */
        private boolean isSelfSharing() {
            return MeetingManager.getInstance().isMyUserId(sharerUserId);
        }

        private boolean matches(String userId, String fileId) {
            return TextUtils.equals(fileId, fileBizId) && TextUtils.equals(userId, sharerUserId);
        }

        /**
         * Becoming the sharer oneself consumes the pending upload, so its id is dropped.
         */
        private void set(String fileBizId, String sharerUserId, int currentIndex) {
            this.fileBizId = fileBizId;
            this.sharerUserId = sharerUserId;
            this.currentIndex = currentIndex;
            if (isSelfSharing()) {
                shareFileId = null;
            }
        }

        /**
         * Passing false, or calling with no pending upload, leaves no auto-share target.
         */
        private void setAutoShare(boolean shouldAuto) {
            autoShareFileId = shouldAuto ? shareFileId : null;
        }
    }

    /**
     * 桌面共享状态记录
     */
    private static class ScreenShareState {
        /**
         * userId and uid of the current screen share, set together by set and cleared together by
         * reset.
         */
        private String uid;
        private String userId;

        private boolean isSharing() {
            return uid != null;
        }

        private void reset() {
            userId = null;
            uid = null;
        }

        private boolean matches(String userId, String uid) {
            return TextUtils.equals(uid, this.uid) && TextUtils.equals(userId, this.userId);
        }

        private void set(String userId, String uid) {
            this.uid = uid;
            this.userId = userId;
        }
    }


    /**
     * 主画面用户状态记录
     */
    private static class MainScreenState {
        private String uid;
        private String userId;
        //摄像头状态，默认为1
        private int cameraStatus = 1;

        /**
         * Returns true and stores the values when any of user, uid or camera status changed; false
         * and no change when all three match.
         */
        private boolean update(String userId, String serviceId, int cameraOn) {
            if (TextUtils.equals(this.userId, userId)
                    && TextUtils.equals(this.uid, serviceId)
                    && this.cameraStatus == cameraOn) {
                return false;
            }
            this.uid = serviceId;
            this.userId = userId;
            this.cameraStatus = cameraOn;
            return true;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * 分享状态回调监听
     */
    private class MeetingStateListener extends MeetingEventListener.EmptyMeetingEventListener {

        @Override
        public void onMeetingStateUpdate(MeetingStateBean state, boolean restore) {
            super.onMeetingStateUpdate(state, restore);
            applyMeetingState(state, !restore);
        }

        @Override
        public void onApplyChanged(boolean agreed, boolean conMike, boolean mediaOn) {
            super.onApplyChanged(agreed, conMike, mediaOn);
            // A declined apply or a closed mic disarms auto-share; being let onto the mic tries it.
            if (!agreed) {
                fileShareState.setAutoShare(false);
            } else {
                tryAutoShareFile();
            }
        }
    }
}

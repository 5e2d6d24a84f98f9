/*
 * Callback for the create and join meeting requests. Errors with certain codes can be taken over
 * by a subclass through two hooks; all other errors go to the base ApiCallback handling. On
 * success the response is cast to MeetingCtoModel and passed to dispatchSuccess. That method runs
 * the base success, then rejects a meeting whose provider is unsupported or whose type is not 1, 2
 * or 3 by showing a single-button dialog. Otherwise it stamps the request time, initialises the
 * SDK through MeetingControlCenter, and only then calls onMeetingSuccess.
 */
package com.zennoria.meeting.app.request;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.base.AppContext;
import com.galvonex.common.util.UserUtils;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.sdk.basis.SdkParams;
import com.zennoria.meeting.sdk.basis.manager.ProviderManager;
import com.kdweibo.android.util.ResourceUtils;

/**
 * Description：创建与加入会议接口使用的回调
 */
public abstract class MeetingRequestCallback extends ApiCallback {

    /**
     * Only picks the create or join wording of the unsupported-format message.
     */
    private boolean creating;
    /**
     * May be null; the rejection dialog is shown only when it is non-null and not finishing.
     */
    private FragmentActivity activity;

    public MeetingRequestCallback(boolean creating, FragmentActivity activity) {
        this.creating = creating;
        this.activity = activity;
    }

    /**
     * 当房间不存在时是否需要拦截自行处理
     *
     * @return true会跳过通用错误处理，注意必须要自行提示用户，否则用户不会知道问题
     */
    public boolean shouldHandleNotFound() {
        return false;
    }

    /**
     * 当房间冲突时是否需要拦截自行处理
     *
     * @return true会跳过通用错误处理，注意必须要自行提示用户，否则用户不会知道问题
     */
    public boolean shouldHandleConflict() {
        return false;
    }

    /**
     * 创建与加入会议成功回调，此时会议SDK已经初始化完毕
     *
     * @param meetingCTO 会议实体，包含第三方SDK信息
     */
    public abstract void onMeetingSuccess(MeetingCtoModel meetingCTO);

    @Override
    public boolean onError(NetworkException exception) {
        // Code 40402 is routed to shouldHandleNotFound, and codes 40900 and 6000010 to
        // shouldHandleConflict. A hook returning true reports the error as handled and skips the
        // base handling; every other path returns the base result.
        if (exception.getErrorCode() == 40402) {
            if (shouldHandleNotFound()) {
                return true;
            }
            return super.onError(exception);
        } else if (exception.getErrorCode() == 40900 || exception.getErrorCode() == 6000010) {
            if (shouldHandleConflict()) {
                return true;
            }
            return super.onError(exception);
        }
        return super.onError(exception);
    }

    @Override
    protected void onSuccess(Object o) {
        // The cast assumes the response is a MeetingCtoModel; any other type throws
        // ClassCastException.
        dispatchSuccess((MeetingCtoModel) o);
    }

    /**
     * Final so subclasses keep this order: base success first, then the support check, then SDK
     * initialisation before onMeetingSuccess.
     */
    protected final void dispatchSuccess(MeetingCtoModel meeting) {
        super.onSuccess(meeting);

        // Both checks must pass. For example, type 2 with a supported provider proceeds, while
        // type 4 is rejected even when its provider is supported.
        boolean providerSupported = ProviderManager.getInstance().isProviderSupported(meeting.getSdk().getProviderType());
        boolean legalMeeting = meeting.getMeetingType() == 1 ||
                meeting.getMeetingType() == 3 ||
                meeting.getMeetingType() == 2;
        if (!providerSupported || !legalMeeting) {
            if (activity != null && !activity.isFinishing()) {
                int meetingType = meeting.getMeetingType();

                int meetingFormat;
                if (meetingType == 1) {
                    meetingFormat = R.string.meeting_format_video;
                } else if (meetingType == 2) {
                    meetingFormat = R.string.meeting_format_live;
                } else if (meetingType == 3) {
                    meetingFormat = R.string.meeting_format_audio;
                } else {
                    // A type outside 1 to 3 only gets here when rejected, and is described with
                    // the video wording.
                    meetingFormat = R.string.meeting_format_video;
                }

                String msg = ResourceUtils.formatWithRes(R.string.meeting_format_no_support_with, creating ? R.string.meeting_format_create : R.string.meeting_format_join, meetingFormat);
                new MeetingDialogFragment.Builder()
                        .setTitle(msg)
                        .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                        .create()
                        .show(activity.getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
            // A rejected meeting returns before SDK initialisation, so onMeetingSuccess is never
            // called for it.
            return;
        }

        // Stamped before onMeetingSuccess, so the subclass sees the time already set.
        meeting.setRequestTime(System.currentTimeMillis());
        MeetingControlCenter.getInstance().initSdk(meeting.getSdk().getProviderType(), new SdkParams(AppContext.getContext(), meeting.getSdk().getAppId(), UserUtils.getUserId()), meeting.getMeetingType());
        onMeetingSuccess(meeting);
    }
}

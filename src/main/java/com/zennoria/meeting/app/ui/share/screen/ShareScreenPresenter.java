/*
 * Drives the view for a shared screen. bindViews finds the video container and the debug text,
 * attaches the render view through the device control for the model's screen uid, and subscribes
 * to meeting events. Those events keep the title in step with the sharer's name, enable actions
 * only while the local user is host, and show or hide the debug text. They also fill that text
 * with the sharer's debug info from the member map. Stopping the share also stops it in the share
 * manager, and createShareItem turns the stored orientation and model back into a ShareItem.
 */
package com.zennoria.meeting.app.ui.share.screen;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.ShareScreenModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.info.ShareItem;
import com.zennoria.meeting.app.ui.share.common.BaseShareView;
import com.zennoria.meeting.app.ui.widget.VideoViewContainer;
import com.zennoria.meeting.sdk.basis.MemberInfo;

import java.util.Map;

class ShareScreenPresenter extends BaseShareView {

    private static final String TAG = "ShareScreenPresenter";

    private VideoViewContainer videoContainer;

    private TextView debugText;

    private ShareScreenModel screenModel;

    ShareScreenPresenter(MeetingViewModel meetingViewModel, LifecycleOwner owner, View rootView
            , boolean isLandscape, ShareScreenModel screenModel) {
        super(meetingViewModel, owner, rootView, isLandscape);
        this.screenModel = screenModel;
    }

    void bindViews() {
        // The initial action state comes from the manager's current host flag, and the self-host
        // observer below updates it afterwards.
        setActionsEnabled(MeetingManager.getInstance().isHost());
        debugText = findViewById(R.id.meeting_fra_share_screen_debug);
        videoContainer = findViewById(R.id.meeting_fra_share_screen_vvc);
        // Taps on the rendered video are passed to onContentClick.
        videoContainer.getRenderView(false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick();
            }
        });

        // Binds the render view to the screen uid of the model passed to the constructor, so
        // screenModel must be non-null here.
        MeetingControlCenter.getInstance().getDeviceControl().attachView(videoContainer.getRenderView(false)
                , screenModel.getScreenUid(), 2, true);
        LogSdk.d(TAG, "linked log assist: ");

        // Each new sharer name is inserted into the title format string.
        viewModel.getEvents().getSharerName()
                .observe(owner, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        updateTitle((String) o);
                    }

                    public void updateTitle(String s) {
                        setTitle(ResourceUtils.getFormattedString(R.string.meeting_share_screen_format_title, s));
                    }
                });

        // Each host change toggles the actions, so a user who loses host rights loses them while
        // the view is still open.
        viewModel.getEvents().getSelfHost()
                .observe(owner, new ThreadMutableLiveData.EntityObserver() {
                    @Override
                    protected void onEntityChanged(@NonNull Object data) {
                        onHostStateChanged((Boolean) data);
                    }

                    protected void onHostStateChanged(@NonNull Boolean isHost) {
                        setActionsEnabled(isHost);
                    }
                });

        // debugText is looked up above, before these observers are registered, because their
        // callbacks use it.
        viewModel.getEvents().getDebugEnabled()
                .observe(owner, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        setDebugVisible((Boolean) o);
                    }

                    public void setDebugVisible(Boolean o) {
                        debugText.setVisibility(o? View.VISIBLE : View.GONE);
                    }
                });

        viewModel.getEvents().getPersonMap()
                .observe(owner, new ThreadMutableLiveData.EntityObserver() {
                    @Override
                    protected void onEntityChanged(@NonNull Object data) {
                        updateDebugText((Map<String, MemberInfo>) data);
                    }

                    protected void updateDebugText(@NonNull Map<String, MemberInfo> memberInfoMap) {
                        // Member updates are skipped while the text is hidden, so after debug is
                        // turned on the text fills in only at the next member map change.
                        if (debugText.getVisibility() == View.GONE) {
                            return;
                        }
                        MemberInfo memberInfo = memberInfoMap.get(screenModel.getScreenUid());
                        // The text keeps its last value if the sharer is missing from the map.
                        if (memberInfo != null) {
                            debugText.setText(memberInfo.getDebugInfo());
                        }
                    }
                });
    }

    @Override
    public void onShareStopped() {
        super.onShareStopped();
        viewModel.getShareManager().stopShare();
    }

    @Override
    public ShareItem createShareItem() {
        // Portrait is the inverse of landscape.
        return new ShareItem(!isLandscape, screenModel);
    }
}

/*
 * Shows one participant's video in the portrait live layout, or their avatar while the camera is
 * off. onViewCreated gets the shared MeetingViewModel, makes a tap anywhere on the view toggle the
 * controls, and observes four event streams. Camera-status events choose between the avatar and an
 * attached video stream. Position events pass an index to device control. A debug flag and the
 * member map together drive a debug text. currentUid is written only by the camera-status observer
 * and read by the others, so they act only after a camera event has arrived.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.kdweibo.android.image.ImageLoader
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.control.MeetingControlCenter
import com.zennoria.meeting.app.helper.MeetingManager
import com.zennoria.meeting.app.ui.MeetingViewModel
import com.zennoria.meeting.app.ui.info.CameraStatusInfo
import com.zennoria.meeting.app.ui.widget.VideoViewContainer
import com.zennoria.meeting.sdk.basis.MemberInfo

class LivePortraitSurfaceFragment : Fragment() {
    /**
     * Empty until the first camera event, so the position and member-map observers match nothing
     * before then.
     */
    private var currentUid: String = ""

    companion object {

        fun create() = LivePortraitSurfaceFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.meeting_fra_live_portrait_surface, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val meetingViewModel = MeetingViewModel.obtain(activity)
        // 绑定事件
        ViewClickHelper.setOnClick(view, ViewModelClickListener(meetingViewModel))

        // 数据绑定
        val liveDataModel = meetingViewModel.events

        // region 摄像头流变更
        liveDataModel.actionInfo.observe(this, Observer<CameraStatusInfo> { info ->
            currentUid = info.uid
            // Status 0 means the camera is off. Any other value opens the stream.
            if (info.cameraStatus == 0) {
                requireView().findViewById<VideoViewContainer>(R.id.meeting_fra_live_portrait_surface_vvc).close()
                // Clearing the tag means a later non-zero status for the same uid fails the tag
                // check below, so the stream is attached again instead of being skipped.
                requireView().findViewById<VideoViewContainer>(R.id.meeting_fra_live_portrait_surface_vvc).tag = null
                // 显示头像
                requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_surface_avatar).visibility = View.VISIBLE
                // The avatar is looked up by userId rather than uid, with a rect avatar drawable
                // passed to the loader.
                ImageLoader.load(context, meetingViewModel.getPhotoUrl(info.userId), requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_surface_avatar), R.drawable.meeting_rect_avatar)
            } else {
                // 隐藏头像
                requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_surface_avatar).visibility = View.GONE
                // 打开视频流
                if (requireView().findViewById<VideoViewContainer>(R.id.meeting_fra_live_portrait_surface_vvc).tag != info.uid) {
                    // The tag holds the uid that is attached now, so repeated events for the same
                    // uid do nothing. For example, with tag "a", an event for "a" is skipped,
                    // while an event for "b" closes the old stream, sets the tag to "b" and
                    // attaches.
                    requireView().findViewById<VideoViewContainer>(R.id.meeting_fra_live_portrait_surface_vvc).close()
                    requireView().findViewById<VideoViewContainer>(R.id.meeting_fra_live_portrait_surface_vvc).tag = info.uid
                    // The orientation is looked up for this uid, and the last argument tells
                    // device control whether the uid is remote.
                    MeetingControlCenter.getInstance().deviceControl.attachView(
                        requireView().findViewById<VideoViewContainer>(R.id.meeting_fra_live_portrait_surface_vvc).getRenderView(false),
                        info.uid,
                        meetingViewModel.getOrientationById(info.uid),
                        MeetingManager.getInstance().isRemoteUid(info.uid)
                    )
                }
            }
        })
        // endregion

        // region 视频位置变化, 去更新ui
        liveDataModel.nameCount.observeValue(this, object : ThreadMutableLiveData.ValueObserver<Pair<String, Int>> {
            override fun onChanged(it: Pair<String, Int>) {
                // Only a remote uid equal to the one on screen is forwarded. Index changes for
                // local or other members are ignored.
                if (MeetingManager.getInstance().isRemoteUid(it.first) && TextUtils.equals(currentUid, it.first)) {
                    // The count is asserted non-null, so a pair with a null second value throws
                    // here.
                    MeetingControlCenter.getInstance().deviceControl.setUserIndex(currentUid, it.second!!)
                }
            }
        })
        // endregion

        // region 视频原数据, 调试用的
        liveDataModel.debugEnabled.observeValue(this, object : ThreadMutableLiveData.ValueObserver<Boolean> {
            override fun onChanged(it: Boolean) {
                requireView().findViewById<TextView>(R.id.meeting_fra_live_portrait_surface_debug).visibility = if (it) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })

        liveDataModel.personMap.observeValue(this, object : ThreadMutableLiveData.ValueObserver<MutableMap<String, MemberInfo>> {
            override fun onChanged(it: MutableMap<String, MemberInfo>) {
                // Text is refreshed only while the debug view is visible. After it is enabled, the
                // text stays as it was until the next member-map change.
                if (requireView().findViewById<TextView>(R.id.meeting_fra_live_portrait_surface_debug).visibility != View.VISIBLE) {
                    return
                }
                // The map is keyed by display uid, not the raw uid. A missing entry leaves the old
                // text in place.
                val info = it[MeetingManager.getInstance().getDisplayUid(currentUid)] ?: return
                requireView().findViewById<TextView>(R.id.meeting_fra_live_portrait_surface_debug).text = info.debugInfo
            }
        })
        // endregion
    }
}

/*
 * Fits on-mic users in the live layout onto AbsConMikePayloadsAdapter. It overrides the view-id
 * hooks and loadAvatar with this layout's ids and avatar loading. convert lets the base class bind
 * its part first and then sets the name.
 */
package com.zennoria.meeting.app.ui.main.live

import android.content.Context
import android.widget.ImageView
import com.kdweibo.android.image.ImageLoader
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.request.MeetingUserStatusModel
import com.zennoria.meeting.app.ui.adapter.AbsConMikePayloadsAdapter

class LiveConAdapter(context: Context, datas: List<MeetingUserStatusModel>) :
        AbsConMikePayloadsAdapter(context, R.layout.meeting_item_live_con, datas) {

    override fun convert(holder: ViewHolder, model: MeetingUserStatusModel, position: Int) {
        // The base binding runs first, and the name text is set after it.
        super.convert(holder, model, position)
        holder.setText(R.id.meeting_item_live_con_name, model.getPersonName())
    }

    /**
     * The URL is loaded unchanged, with a rectangular avatar drawable passed to ImageLoader.
     */
    override fun loadAvatar(ivAvatar: ImageView, imgUrl: String) {
        ImageLoader.load(context, imgUrl, ivAvatar,
                R.drawable.meeting_rect_avatar)
    }

    override fun getVideoViewId(): Int {
        return R.id.meeting_item_live_con_vvc
    }

    override fun getAvatarViewId(): Int {
        return R.id.meeting_item_live_con_avatar
    }

    override fun getDebugViewId(): Int {
        return R.id.meeting_item_live_con_debug
    }

    override fun getMikeVolumeViewId(): Int {
        return R.id.meeting_item_live_con_mike_volume
    }

    override fun getMikeStatusViewId(): Int {
        return R.id.meeting_item_live_con_mike_status
    }

    // 该布局中没有此控件
    override fun getExtraViewId(): Int {
        return 0
    }
}

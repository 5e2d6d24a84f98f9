/*
 * Binds each muted user row with their name and an avatar requested at size 180. It also stores
 * the row's model as the tag of its cancel button. A single UnmuteClickListener serves every row:
 * on a click it reads that tag back and passes the model to the OnUnmuteClickListener given to the
 * constructor.
 */
package com.zennoria.meeting.app.ui.main.live

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.kdweibo.android.image.ImageLoader
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.request.MeetingUserStatusModel

class BannedAdapter(context: Context, datas: List<MeetingUserStatusModel>,
                                      onClickUnMuteListener: OnUnmuteClickListener) :
        CommonAdapter<MeetingUserStatusModel>(context, R.layout.meeting_item_banned, datas) {

    private val onClickListener: View.OnClickListener

    init {
        this.onClickListener = UnmuteClickListener(onClickUnMuteListener)
    }

    override fun convert(holder: ViewHolder, model: MeetingUserStatusModel, position: Int) {
        holder.setText(R.id.meeting_item_banned_name, model.getPersonName())
        ImageLoader.load(context, ImageLoader.getSizedUrl(
                model.getPersonAvatar(),
                180
        ), holder.getView(R.id.meeting_item_banned_avatar) as ImageView)
        // The tag is reset on every bind because row views are recycled. Without this, the shared
        // listener could report the user who was bound to the view before.
        holder.setTag(R.id.meeting_item_banned_cancel, model)
                .setOnClickListener(R.id.meeting_item_banned_cancel, onClickListener)
    }

    interface OnUnmuteClickListener {
        fun onUnmute(model: MeetingUserStatusModel)
    }
}

/*
 * Shows each person in a link group as a name plus an avatar requested at size 180. The list,
 * which may be null, is passed as is to CommonAdapter.
 */
package com.zennoria.meeting.app.ui.main.live

import android.content.Context
import android.widget.ImageView
import com.kdweibo.android.image.ImageLoader
import com.kingdee.eas.eclite.model.PersonDetail
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.app.R

class LinkGroupAdapter(context: Context, list: List<PersonDetail>?) :
        CommonAdapter<PersonDetail>(context, R.layout.meeting_item_link_group,
                list) {

    override fun convert(holder: ViewHolder, personDetail: PersonDetail, position: Int) {
        holder.setText(
                R.id.meeting_item_link_group_name,
                personDetail.name
        )
        ImageLoader.load(context, ImageLoader.getSizedUrl(
                personDetail.photoUrl, 180
        ), holder.getView(R.id.meeting_item_link_group_avatar) as ImageView)
    }
}

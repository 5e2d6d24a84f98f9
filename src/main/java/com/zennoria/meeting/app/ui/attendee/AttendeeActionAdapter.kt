/*
 * Fills each row of the meeting_item_attendee_action layout from an ActionItem, setting its text
 * and icon from the item's resource IDs. List storage and binding order come from CommonAdapter.
 */
package com.zennoria.meeting.app.ui.attendee

import android.content.Context
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.action.ActionItem

class AttendeeActionAdapter(context: Context, datas: MutableList<ActionItem>) :
    CommonAdapter<ActionItem>(context, R.layout.meeting_item_attendee_action, datas) {
    /**
     * Called once per row; position is not used.
     */
    override fun convert(holder: ViewHolder, actionModel: ActionItem, position: Int) {
        holder.setTextRes(R.id.meeting_item_attendee_action_text, actionModel.textRes)
            .setImageResource(R.id.meeting_item_attendee_action_icon, actionModel.iconRes)
    }
}

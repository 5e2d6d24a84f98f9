/*
 * Turns a click into an unmute callback, using the MeetingUserStatusModel that BannedAdapter
 * stored as the view's tag.
 */
package com.zennoria.meeting.app.ui.main.live

import android.view.View
import com.zennoria.meeting.app.request.MeetingUserStatusModel

internal class UnmuteClickListener(private val listener: BannedAdapter.OnUnmuteClickListener) : View.OnClickListener {

    override fun onClick(v: View) {
        val model = v.tag as MeetingUserStatusModel
        listener.onUnmute(model)
    }
}

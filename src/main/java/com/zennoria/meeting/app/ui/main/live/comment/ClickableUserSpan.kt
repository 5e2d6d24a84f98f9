/*
 * A clickable text span for a participant's name: a tap passes the span's user model to the
 * listener, and the text is drawn in the meeting theme color.
 */
package com.zennoria.meeting.app.ui.main.live.comment

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.request.MeetingUserStatusModel

class ClickableUserSpan(
    private val context: Context,
    private val meetingUserStatusModel: MeetingUserStatusModel,
    private val onClickListener: OnUserClickListener
) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClickListener.onUserClick(meetingUserStatusModel)
    }

    /**
     * super is not called, so only the color is applied and the default link underline and link
     * color of ClickableSpan are not.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(context, R.color.meeting_theme)
    }

    interface OnUserClickListener {
        fun onUserClick(meetingUserStatusModel: MeetingUserStatusModel)
    }
}

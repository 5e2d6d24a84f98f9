/*
 * A rounded bar with a like button and an input hint; tapping the bar opens the comment editor,
 * and while muted it shows a message instead. The init block makes the corner radius half the
 * height, sets a translucent background colour and inflates the child views. bind attaches the
 * like click, the whole-bar click that prepares the editor and raises the keyboard for the given
 * EditText, and an observer on the mute state.
 */
package com.zennoria.meeting.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.flyco.roundview.RoundRelativeLayout
import com.galvonex.common.util.KeyboardUtils
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.MeetingViewModel
import kotlinx.android.synthetic.main.meeting_ly_comment.view.*

class CommentLayout(context: Context, attrs: AttributeSet?) : RoundRelativeLayout(context, attrs) {

    init {
        delegate.setIsRadiusHalfHeight(true)
        delegate.backgroundColor = ContextCompat.getColor(context, R.color.fcu3_70)
        inflate(context, R.layout.meeting_ly_comment, this)
    }

    fun bind(
        meetingViewModel: MeetingViewModel,
        lifecycleOwner: LifecycleOwner,
        editText: EditText
    ) {
        ViewClickHelper.setOnClick(meeting_ly_comment_like, object :ViewClickHelper.OnViewClickCallback{
            override fun onClick() {
                meetingViewModel.commentHelper.like()
            }
        })
        ViewClickHelper.setOnClick(this, object :ViewClickHelper.OnViewClickCallback{
            override fun onClick() {
                // The view model is prepared before the keyboard is requested for the passed
                // EditText.
                meetingViewModel.readyShowCommentEdit()
                KeyboardUtils.showSoftInput(editText)
            }
        })
        meetingViewModel.events.commentMuteState.observe(
            lifecycleOwner,
            object : Observer<Int> {

                // States 2 and 1 both hide the like button and hint, show the muted text and make
                // the bar unclickable; they differ only in the message. A null or any other value
                // restores the normal bar.
                override fun onChanged(integer: Int?) {
                    if (integer != null && integer == 2) {
                        meeting_ly_comment_like.visibility = View.GONE
                        meeting_ly_comment_hint.visibility = View.GONE
                        meeting_ly_comment_muted.visibility = View.VISIBLE
                        meeting_ly_comment_muted.setText(R.string.meeting_be_muted)
                        // Making the bar unclickable stops its click handler from opening the
                        // editor while muted.
                        this@CommentLayout.setClickable(false)
                    } else if (integer != null && integer == 1) {
                        meeting_ly_comment_like.visibility = View.GONE
                        meeting_ly_comment_hint.visibility = View.GONE
                        meeting_ly_comment_muted.visibility = View.VISIBLE
                        meeting_ly_comment_muted.setText(R.string.meeting_be_muted_all)
                        this@CommentLayout.setClickable(false)
                    } else {
                        meeting_ly_comment_like.visibility = View.VISIBLE
                        meeting_ly_comment_hint.visibility = View.VISIBLE
                        meeting_ly_comment_muted.visibility = View.GONE
                        this@CommentLayout.setClickable(true)
                    }
                }
            }
        )
    }

}

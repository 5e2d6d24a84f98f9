/*
 * Binds comment models to a row holding a single TextView. Type -1 rows show the message in the
 * theme color and type -2 rows in 70% white. Every other type builds a spannable line that holds
 * an optional host badge, a tappable name, the message and, for type 1, a trailing like icon. The
 * two image spans are created lazily once and reused for every row. Name taps reach
 * onClickListener through ClickableUserSpan.
 */
package com.zennoria.meeting.app.ui.main.live.comment

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kdweibo.android.util.ResourceUtils
import com.kdweibo.android.util.CenterImageSpan
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.helper.MeetingManager
import com.zennoria.meeting.app.request.CommentCtoModel

/**
 * Description：discussion 适配器
 */
class CommentAdapter(
    context: Context,
    datas: MutableList<CommentCtoModel>,
    private val onClickListener: ClickableUserSpan.OnUserClickListener
) : CommonAdapter<CommentCtoModel>(context, R.layout.meeting_item_comment, datas) {

    companion object {
        /**
         * Exclusive-exclusive spans do not grow when text is appended right after them, so later
         * appends never become part of the name or icon spans.
         */
        private const val flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        private const val separator = " "
    }

    /**
     * A host badge drawable sized 48x16 dp. It is built on first use and the same span instance is
     * reused across rows.
     */
    private val hostImageSpan: CenterImageSpan by lazy {
        val drawable = ContextCompat.getDrawable(
            context, R.drawable.meeting_icon_host
        )!!
        drawable.setBounds(
            0, 0,
            context.resources.getDimension(R.dimen.meeting_dp_48).toInt(),
            context.resources.getDimension(R.dimen.meeting_dp_16).toInt()
        )
        CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
    }

    /**
     * The like icon, sized 16x16 dp and built once on first use.
     */
    private val likeImageSpan: CenterImageSpan by lazy {
        val drawable = ContextCompat.getDrawable(
            context, R.drawable.meeting_content_likes
        )!!
        drawable.setBounds(
            0, 0,
            context.resources.getDimension(R.dimen.meeting_dp_16).toInt(),
            context.resources.getDimension(R.dimen.meeting_dp_16).toInt()
        )
        CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
    }

    override fun onViewHolderCreated(holder: ViewHolder, view: View) {
        super.onViewHolderCreated(holder, view)
        // LinkMovementMethod is what passes taps on to ClickableSpan. It is set once per holder
        // because holders are recycled across rows.
        holder.getView<TextView>(R.id.meeting_item_comment_tv).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun convert(holder: ViewHolder, commentData: CommentCtoModel, viewType: Int) {
        // Type -1 is the tip message from CommentHelper.addTipMessage.
        if (commentData.type == -1) {
            holder.setText(R.id.meeting_item_comment_tv, commentData.msg)
                .setTextColorRes(R.id.meeting_item_comment_tv, R.color.meeting_theme)
        } else if (commentData.type == -2) {
            holder.setText(R.id.meeting_item_comment_tv, commentData.msg)
                .setTextColorRes(
                    R.id.meeting_item_comment_tv,
                    R.color.white_70
                )
        } else {
            // All other types use white as the base color, and the name span paints itself in the
            // theme color on top of it.
            holder.setTextColorRes(
                R.id.meeting_item_comment_tv,
                android.R.color.white
            )
            val meetingUserStatusModel = commentData.meetingUserStatusModel
            // When there is no user model, this branch leaves the TextView's text as it was.
            if (meetingUserStatusModel != null) {
                val builder = SpannableStringBuilder()
                val isHost =
                    MeetingManager.getInstance().isHost(meetingUserStatusModel.userId)
                if (isHost) {
                    // The "0" is a one-character placeholder that the host icon span draws over.
                    // The builder is empty at this point, so the span covers index 0 to 1.
                    builder.append("0").setSpan(hostImageSpan, 0, 1, flag)
                    builder.append(separator)
                }
                val personName = meetingUserStatusModel.personName
                // The name span is measured back from the end of the builder. For example, with a
                // host badge the builder holds "0 " (length 2), and appending "Ann" makes the
                // length 5, so the span covers 2 to 5.
                builder.append(personName)
                    .setSpan(
                        ClickableUserSpan(
                            context,
                            meetingUserStatusModel,
                            onClickListener
                        ),
                        builder.length - personName.length,
                        builder.length, flag
                    )
                builder.append(separator)
                if (commentData.type == 1) {
                    // An empty like message is replaced by the localized default. The value is
                    // written back into the model, so later rebinds reuse it.
                    if (commentData.msg.isEmpty()) {
                        commentData.msg =
                            ResourceUtils.getString(R.string.meeting_live_msg_like)
                    }
                    builder.append(commentData.msg).append(separator)
                    // The trailing "0" is covered by the like icon, and the span covers only the
                    // last character.
                    builder.append("0")
                        .setSpan(likeImageSpan, builder.length - 1, builder.length, flag)
                } else {
                    builder.append(commentData.msg)
                }
                holder.getView<TextView>(R.id.meeting_item_comment_tv).text = builder
            }
        }
    }
}

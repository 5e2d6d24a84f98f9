/*
 * Builds the meeting's comment feed in events.comments from chat messages, likes, join and leave
 * notices and a local tip, and passes each one through post on the helper's "commentThread".
 * Remote events arrive through MyEventHandler, which start registers with MeetingControlCenter and
 * release removes. The user's own sends and likes go through MeetingApi, and the model returned on
 * success is added by addComment. Pushed messages from the current user are dropped, so the user's
 * own comments come from the request callback. msgIds holds every id added so far, so a repeated
 * chat or like id is ignored.
 */
package com.zennoria.meeting.app.ui.main.live.comment

import com.kdweibo.android.util.ResourceUtils
import com.kingdee.eas.eclite.model.Me
import com.galvonex.meeting.common.request.ApiCallback
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.control.MeetingControlCenter
import com.zennoria.meeting.app.control.MeetingControlListener
import com.zennoria.meeting.app.helper.BaseMeetingHelper
import com.zennoria.meeting.app.request.CommentCtoModel
import com.zennoria.meeting.app.request.MeetingApi
import com.zennoria.meeting.app.request.MeetingUserStatusModel
import com.zennoria.meeting.app.ui.MeetingContext
import io.reactivex.functions.Consumer

/**
 * Description：评论
 */
class CommentHelper(context: MeetingContext) :
    BaseMeetingHelper(context, "commentThread") {
    /**
     * Created on first use and bound to the room id, so start and release register and remove the
     * same listener instance.
     */
    private val myEventHandler: MyEventHandler by lazy { MyEventHandler(roomId) }
    /**
     * Every msgId added to the feed. addComment uses it to drop repeats.
     */
    private val msgIds = mutableSetOf<String>()

    /**
     * 增加成员变动消息
     */
    fun addMemberMessage(join: Boolean, userId: String?) {
        // The empty string payload is unused; the post is only there so the work runs through the
        // helper's post path.
        post("", Consumer<String> {
            val user = this@CommentHelper.commonHelper.getPersonDetail(userId)
            // Builds the display model from the fetched person details, and its personName fills
            // the join or leave text.
            val meetingUserStatusModel = MeetingUserStatusModel.generate(userId, user)
            val msgId =
                if (join) R.string.meeting_live_msg_join else R.string.meeting_live_msg_leave
            val msg = ResourceUtils.getFormattedString(msgId, meetingUserStatusModel.personName)
            val commentCtoModel =
                CommentCtoModel(
                    -2, msg,
                    userId = meetingUserStatusModel.userId,
                    meetingUserStatusModel = meetingUserStatusModel
                )
            msgIds.add(commentCtoModel.msgId)
            events.comments.addItem(commentCtoModel)
        })
    }

    /**
     * 加入消息
     */
    fun addComment(commentCtoModel: CommentCtoModel) {
        post(commentCtoModel, Consumer<CommentCtoModel> {
            // add returns false for an id already seen, so duplicates stop here. An id is also
            // recorded when its type is neither 0 (chat) nor 1 (like); such a message is not
            // shown, and later copies of it are dropped as well.
            if (msgIds.add(commentCtoModel.msgId)&&(commentCtoModel.type == 0 || commentCtoModel.type == 1)) {
                //点赞/ 聊天
                val user = this@CommentHelper.commonHelper.getPersonDetail(commentCtoModel.userId)
                val generate = MeetingUserStatusModel.generate(commentCtoModel.userId, user)
                // Attaches the user model so the adapter can render the clickable name and the
                // host badge.
                commentCtoModel.meetingUserStatusModel = generate
                events.comments.addItem(commentCtoModel)
            }
        })
    }

    /**
     * 加入提示消息
     */
    fun addTipMessage() {
        post("", Consumer<String> {
            // Hosts see a different tip text from other participants.
            val msg =
                if (meeting.isHost) ResourceUtils.getString(R.string.meeting_live_msg_tip) else ResourceUtils.getString(
                    R.string.meeting_live_msg_tip_join
                )
            val commentCtoModel = CommentCtoModel(-1, msg)
            msgIds.add(commentCtoModel.msgId)
            events.comments.addItem(commentCtoModel)
        })
    }


    /**
     * 发送评论
     */
    fun send(content: String?) {
        // Nothing is added to the feed here; the comment appears only once the server returns it
        // to CommentRequestCallback.
        MeetingApi.sendComment(roomId, content, CommentRequestCallback())
    }

    /**
     * 点赞
     */
    fun like() {
        MeetingApi.like(roomId, CommentRequestCallback())
    }

    /**
     * Remote messages and member changes reach the feed only after this registration.
     */
    fun start() {
        MeetingControlCenter.getInstance().addListener(myEventHandler)
    }

    override fun release() {
        super.release()
        MeetingControlCenter.getInstance().removeListener(myEventHandler)
    }


    /**
     * A non-null success result is added through addComment, so it is subject to the same id check
     * and type filter as pushed messages.
     */
    inner class CommentRequestCallback : ApiCallback<CommentCtoModel>() {
        override fun onSuccess(data: CommentCtoModel?) {
            super.onSuccess(data)
            data?.apply {
                addComment(data)
            }
        }
    }

    inner class MyEventHandler(meetingId: String) : MeetingControlListener(meetingId) {

        override fun onMessageReceived(meetingId: String?, messageCtoModel: CommentCtoModel?) {
            // The current user's own messages are skipped here because they already arrive through
            // CommentRequestCallback.
            if (Me.get().isCurrentMe(messageCtoModel?.userId)) {
                return
            }
            messageCtoModel?.apply {
                addComment(messageCtoModel)
            }
        }

        /**
         * Each join or leave adds a type -2 notice for that user id.
         */
        override fun onUserJoined(meetingId: String?, uuid: String?, extra: String?) {
            super.onUserJoined(meetingId, uuid, extra)
            //增加提示消息
            addMemberMessage(true, uuid)
        }

        override fun onUserLeft(meetingId: String?, uuid: String?, extra: String?) {
            super.onUserLeft(meetingId, uuid, extra)
            //增加提示消息
            addMemberMessage(false, uuid)
        }

    }
}

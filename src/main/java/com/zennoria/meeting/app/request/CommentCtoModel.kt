package com.zennoria.meeting.app.request

import com.galvonex.request.IProguardKeeper
import java.util.UUID

/**
 * 评论条目model
 */
data class CommentCtoModel(
    val type: Int = 0,
    var msg: String = "",
    val msgId: String = UUID.randomUUID().toString(),
    val userId: String = "",
    val event: String = "",
    val meetingId: String = "",
    var meetingUserStatusModel: MeetingUserStatusModel? = null
) : IProguardKeeper

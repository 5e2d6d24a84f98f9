/*
 * Builds the rows of the audio user list and computes a RecyclerView DiffUtil result against the
 * rows built on the previous call. updateUsers hands its work to runOnWorker from
 * AsyncResultHelper. The rows are laid out in this order: on-mic users or a placeholder row, a
 * divider, then hand-up and guest users with a cap on their number. The new rows replace
 * adapterModels only after the diff is calculated, so each call is compared with the one before
 * it. The rows and the diff are then emitted together, and the stream completes.
 */
package com.zennoria.meeting.app.ui.main.audio

import androidx.recyclerview.widget.DiffUtil
import com.galvonex.logsdk.LogSdk
import com.zennoria.meeting.app.helper.MeetingUserManager
import com.zennoria.meeting.app.ui.main.AsyncResultHelper
import com.zennoria.meeting.app.ui.main.audio.data.AudioAdapterModel
import com.zennoria.meeting.app.ui.main.audio.data.AudioDataItem
import com.zennoria.meeting.app.ui.main.audio.data.AudioStubModel
import io.reactivex.ObservableOnSubscribe

/**
 * Description: 计算用户列表的diff
 *
 */
class AudioDiffHelper : AsyncResultHelper<AudioDiffHelper.AudioDiffResult>() {

    private val TAG = "AudioDiffResultHelper"

    /**
     * Old side of the next diff, holding the rows emitted last time. It starts empty, so the first
     * diff is all insertions.
     */
    private var adapterModels: List<AudioAdapterModel> = arrayListOf()

    data class AudioDiffResult(
        val models: List<AudioAdapterModel>,
        val diffResult: DiffUtil.DiffResult,
    ) {
        override fun toString(): String {
            return "Entity(iAudioAdapterModels=$models, diffResult=$diffResult)"
        }
    }

    fun updateUsers(userModel: MeetingUserManager.MeetingUserLists) {
        runOnWorker(ObservableOnSubscribe {
            val startTime = System.currentTimeMillis()
            LogSdk.d(TAG, " ")
            LogSdk.d(TAG, "----------开始计算----------")
            LogSdk.d(TAG, "线程名=" + Thread.currentThread().name)
            LogSdk.d(TAG, "总个数=" + userModel.size())
            val models: MutableList<AudioAdapterModel> = arrayListOf<AudioAdapterModel>()
            // The on-mic section always has at least one row: the placeholder stands in when
            // nobody is on mic.
            if (userModel.conMikeUsers.isEmpty()) {
                models.add(AudioStubModel.createNoConMike())
            } else {
                models.addAll(userModel.conMikeUsers)
            }

            // The divider is added only when some hand-up or guest row can follow it.
            if (userModel.handUpUsers.isNotEmpty() || userModel.guestUsers.isNotEmpty()) {
                models.add(AudioStubModel.createDivider())
            }
            // 总数超过上限时只展示部分用户
            val maxSize = 500
            // The placeholder and divider rows do not count towards the limit. For example, with
            // 10 on mic and 20 hands up, 500 - 10 - 20 = 470 guests are shown. If on-mic plus
            // hand-up users already reach 500, the hand-up list is cut to 500 minus on-mic and no
            // guests are shown. With more than 500 on mic, no hand-up users are shown.
            if (userModel.size() > maxSize) {
                // This can be zero or negative when on-mic plus hand-up users already fill the
                // cap.
                val leftGuestLimit: Int =
                    maxSize - userModel.conMikeUsers.size - userModel.handUpUsers.size
                val targetGuest: List<AudioDataItem> = if (leftGuestLimit > 0) {
                    models.addAll(userModel.handUpUsers)
                    userModel.guestUsers.subList(0, leftGuestLimit)
                } else {
                    // In this branch targetGuest holds hand-up users, not guests. maxOf keeps the
                    // end index from going below zero when on-mic users alone exceed the cap.
                    userModel.handUpUsers.subList(0, maxOf(0, maxSize - userModel.conMikeUsers.size))
                }
                models.addAll(targetGuest)
                // The extra "more" row is appended only when the list was capped.
                models.add(AudioStubModel.createMoreGuest())
            } else {
                models.addAll(userModel.handUpUsers)
                models.addAll(userModel.guestUsers)
            }
            LogSdk.d(
                TAG,
                "根据个数限制叠加List耗时" + (System.currentTimeMillis() - startTime) + "ms"
            )
            // The diff has to run before adapterModels is reassigned, or the new list would be
            // compared with itself.
            val diff =
                DiffUtil.calculateDiff(AudioDiffCallback(adapterModels, models))
            adapterModels = models
            val takeTime = System.currentTimeMillis() - startTime
            LogSdk.d(TAG, "算出DiffResult所需时间=" + takeTime + "ms")
            LogSdk.d(TAG, "----------计算结束----------")
            LogSdk.d(TAG, " ")
            // adapterModels is now the same list as models, so the emitted rows match the diff
            // just computed.
            it.onNext(AudioDiffResult(adapterModels, diff))
            LogSdk.i("callMeeting", "Audio update list,size = ${userModel.size()},take ${takeTime}ms")
            it.onComplete()
        })
    }
}

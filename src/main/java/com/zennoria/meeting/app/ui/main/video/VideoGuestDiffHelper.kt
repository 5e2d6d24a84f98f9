/*
 * Computes a RecyclerView DiffUtil result between the last list of user status models this helper
 * was given and a new one, and emits both together as one Entity through the AsyncResultHelper
 * base. Each updateList call passes a subscription to runOnWorker. Inside it, the diff is
 * calculated from the stored list to the new list, the stored list is replaced, the timing is
 * logged, and a single Entity is emitted before completing.
 */
package com.zennoria.meeting.app.ui.main.video

import androidx.recyclerview.widget.DiffUtil
import com.galvonex.logsdk.LogSdk
import com.zennoria.meeting.app.request.MeetingUserStatusModel
import com.zennoria.meeting.app.ui.main.AsyncResultHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.ArrayList

class VideoGuestDiffHelper : AsyncResultHelper<VideoGuestDiffHelper.Entity>() {

    private val TAG = "VideoGuestDiffResultHelper"
    /**
     * Holds the list from the previous call, so each diff is relative to it; it starts empty, so
     * the first diff reports every item as inserted.
     */
    private var userStatusModels: List<MeetingUserStatusModel> = ArrayList<MeetingUserStatusModel>()

    data class Entity(
        val meetingUserStatusModels: List<MeetingUserStatusModel>,
        val diffResult: DiffUtil.DiffResult
    )

    fun updateList(meetingUserStatusModels: List<MeetingUserStatusModel>) {
        runOnWorker(object : ObservableOnSubscribe<Entity> {
            override fun subscribe(it: ObservableEmitter<Entity>) {
                val startTimeMillis = System.currentTimeMillis()
                LogSdk.d(TAG, " ")
                LogSdk.d(TAG, "----------开始计算----------")
                LogSdk.d(TAG, "线程名=${Thread.currentThread().name}")
                LogSdk.d(TAG, "总个数=${meetingUserStatusModels.size}")
                val diffResult =
                    DiffUtil.calculateDiff(
                        ConMikeDiffCallback(
                            userStatusModels,
                            meetingUserStatusModels
                        )
                    )
                // Replaced only after the diff has been calculated against the old value.
                userStatusModels = meetingUserStatusModels
                val duration = System.currentTimeMillis() - startTimeMillis
                LogSdk.d(TAG, "算出DiffResult所需时间=${duration}ms")
                LogSdk.d(TAG, "----------计算结束----------")
                LogSdk.d(TAG, " ")
                it.onNext(Entity(userStatusModels, diffResult))
                LogSdk.i("callMeeting", "Video update list,size = ${userStatusModels.size},take ${duration}ms")
                it.onComplete()
            }
        })
    }
}

/*
 * Shows a full-screen bottom sheet that lists online attendees and counts them in its title. After
 * the base class inflates the frame, onViewCreated sets the title from the presenter's total and
 * places OnlineAttendeeFragment in the body container. It then rewrites the title on each guest
 * update, and any joinPending value closes the sheet.
 */
package com.zennoria.meeting.app.ui.attendee

import android.os.Bundle
import android.view.View
import com.kdweibo.android.util.ResourceUtils
import com.galvonex.livedata.ThreadMutableLiveData
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.info.UpdateUser
import com.zennoria.meeting.app.ui.main.AbsMeetingFullDialogFragment

/**
 * 在线参会人数
 */

class LiveAttendeeDialogFragment : AbsMeetingFullDialogFragment() {
    companion object {
        private val TAG = LiveAttendeeDialogFragment::class.java.simpleName
        fun getLogTag(): String = TAG

        fun newInstance(): LiveAttendeeDialogFragment {
            return LiveAttendeeDialogFragment()
        }
    }

    override fun getTitleRes(): Int {
        return R.string.meeting_live_set_title
    }

    override fun getLayoutRes(): Int = R.layout.meeting_dialog_vs_attendee_live

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must follow super.onViewCreated, which assigns meetingViewModel and inflates the title
        // view. Until the first guest update arrives, the title shows userListPresenter.totalCount.
        setTitle(
            ResourceUtils.getFormattedString(
                R.string.meeting_live_format_attendee_count,
                meetingViewModel.userListPresenter.totalCount
            )
        )
        // replace keeps a single child in the container. commitAllowingStateLoss lets the
        // transaction run even after state has been saved, at the cost of losing it on restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.meeting_dialog_attendee_live_fl, OnlineAttendeeFragment.newInstance())
            .commitAllowingStateLoss()

        // Each UpdateUser replaces the title count with its own total. For example, total 12
        // formats meeting_live_format_attendee_count with 12, overriding the presenter's earlier
        // figure.
        meetingViewModel.getEvents().guestUpdate.observeValue(this, object : ThreadMutableLiveData.ValueObserver<UpdateUser> {
            override fun onChanged(value: UpdateUser) {
                setTitle(
                    ResourceUtils.getFormattedString(
                        R.string.meeting_live_format_attendee_count,
                        value.total
                    )
                )

            }
        })

        //直接结束
        meetingViewModel.events.joinPending.observe(this, object : ThreadMutableLiveData.EntityObserver<Boolean>() {
            // The Boolean is ignored, so any value, true or false, dismisses the sheet.
            override fun onEntityChanged(value: Boolean) {
                dismissAllowingStateLoss()
            }

        })
    }

}

/*
 * A bottom sheet with two share options and a cancel button. Each share option calls the user-list
 * presenter of the inherited meetingViewModel and then closes the sheet. Every button dismisses
 * with dismissAllowingStateLoss, so closing after the host has saved its state does not throw.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.main.MeetingBottomSheetDialogFragment
import com.zennoria.meeting.app.ui.widget.LiveShareItem

class LiveShareDialogFragment : MeetingBottomSheetDialogFragment() {

    companion object {

        fun create() = LiveShareDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meeting_dialog_live_share, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewClickHelper.setOnClick(requireView().findViewById<LiveShareItem>(R.id.meeting_dialog_live_share_link), object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                // The link option needs the activity for checkRelatedMeetings.
                meetingViewModel.userListPresenter.checkRelatedMeetings(activity)
                dismissAllowingStateLoss()
            }
        })

        ViewClickHelper.setOnClick(requireView().findViewById<LiveShareItem>(R.id.meeting_dialog_live_share_group), object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                // The group option loads share groups through the presenter, with no arguments.
                meetingViewModel.userListPresenter.loadShareGroup()
                dismissAllowingStateLoss()
            }
        })

        ViewClickHelper.setOnClick(requireView().findViewById<TextView>(R.id.meeting_dialog_live_share_cancel), object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                // Cancel only closes the sheet.
                dismissAllowingStateLoss()
            }
        })
    }

}

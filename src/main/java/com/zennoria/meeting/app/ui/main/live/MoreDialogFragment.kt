/*
 * The "more" bottom sheet fills three function slots according to the user's role. A host gets
 * file sharing, share and settings. Anyone else gets file sharing only while the media controller
 * is connected, followed by attendees and share. Because of this, the share item sits in slot 1
 * for a host and slot 2 otherwise. Each bind helper sets a label and icon, then installs a click
 * that opens the next screen or menu and dismisses this sheet.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.attendee.LiveAttendeeDialogFragment
import com.zennoria.meeting.app.ui.main.MeetingBottomSheetDialogFragment
import com.zennoria.meeting.app.ui.share.file.FileSharePopupHelper
import com.zennoria.meeting.app.ui.widget.MeetingBottomFunctionView

class MoreDialogFragment : MeetingBottomSheetDialogFragment() {

    companion object {

        private val TAG: String = MoreDialogFragment::class.java.simpleName

        /**
         * Exposes the class simple name as the tag used for this dialog.
         */
        fun getLogTag() = TAG

        fun create() = MoreDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meeting_dialog_more_fun, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context the method returns early, so no slot gets bound.
        val context = context ?: return
        if (meetingViewModel.isHost()) {
            // The same file-share helper setup is used in both branches, with this fragment passed
            // for both remaining arguments.
            FileSharePopupHelper(context, meetingViewModel).bindView(
                requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_more_bfv_0),
                this,
                this
            )
            bindShareItem(requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_more_bfv_1))
            bindSettingsItem(requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_more_bfv_2))
        } else {
        // Non-host path: file sharing is offered only while the media controller reports it is
        // connected.
        if (meetingViewModel.mediaController.isConnected) {
            FileSharePopupHelper(context, meetingViewModel).bindView(
                requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_more_bfv_0),
                this,
                this
            )
        } else {
            // 移除共享文件按钮
            requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_more_bfv_0).visibility = View.GONE
            // The spacer beside slot 0 is hidden too, so no gap is left where the button was.
            requireView().findViewById<Space>(R.id.meeting_dialog_more_space_0).visibility = View.GONE
        }
            // For non-hosts, slot 1 shows attendees instead of share, which moves share to slot 2.
            bindAttendeeItem(requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_more_bfv_1))
            bindShareItem(requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_more_bfv_2))
        }
    }

    private fun bindShareItem(bfv: MeetingBottomFunctionView) {
        bfv.setText(R.string.meeting_function_share)
        bfv.setImageResource(R.drawable.meeting_bottom_share)
        ViewClickHelper.setOnClick(bfv, object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                // The share menu comes from the view model, not from this sheet.
                meetingViewModel.showMenu()
                dismissAllowingStateLoss()
            }
        })
    }

    private fun bindAttendeeItem(bfv: MeetingBottomFunctionView) {
        bfv.setText(R.string.meeting_function_attendee)
        bfv.setImageResource(R.drawable.meeting_bottom_attendee)

        ViewClickHelper.setOnClick(bfv, object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                // The attendee dialog is shown through parentFragmentManager, so it is not a child
                // of this sheet and stays open after the sheet is dismissed.
                LiveAttendeeDialogFragment.newInstance().show(parentFragmentManager, LiveAttendeeDialogFragment.getLogTag())
                dismissAllowingStateLoss()
            }

        })
    }

    private fun bindSettingsItem(bfv: MeetingBottomFunctionView) {
        bfv.setText(R.string.meeting_function_set)
        bfv.setImageResource(R.drawable.meeting_bottom_set)
        ViewClickHelper.setOnClick(bfv, object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                // The settings dialog is also shown through the parent manager, for the same
                // reason as the attendee dialog.
                SettingDialogFragment.newInstance().show(parentFragmentManager, SettingDialogFragment.getTag())
                dismissAllowingStateLoss()
            }

        })

    }

}

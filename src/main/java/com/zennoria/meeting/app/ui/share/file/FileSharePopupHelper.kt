/*
 * Shows a file-sharing popup above a bottom-bar button and keeps that button's icon, enabled state
 * and spin angle in step with meeting events. bindView wires one click listener and three
 * observers. Both the click and colIndex events send an integer type into show, which builds a
 * FileConvertingWindow for 1, a FileActionWindow for 2, and nothing for any other value. Only one
 * popup is tracked at a time: show dismisses the previous one first, and the hidden flag stops a
 * new one from being created after that.
 */
package com.zennoria.meeting.app.ui.share.file

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.kdweibo.android.util.ScreenUtils
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.MeetingViewModel
import com.zennoria.meeting.app.ui.main.MeetingBottomSheetDialogFragment
import com.zennoria.meeting.app.ui.widget.MeetingBottomFunctionView
import kotlin.math.max
import kotlin.math.min

class FileSharePopupHelper(
    val context: Context,
    val meetingViewModel: MeetingViewModel
) {

    private var popupWindow: BaseFileWindow? = null

    /**
     * When true, show still dismisses any open popup but returns before creating a new one.
     */
    var hidden: Boolean = false

    fun show(type: Int, parent: View, fragment: MeetingBottomSheetDialogFragment? = null) {
        // Runs before the hidden and type checks, so even a call that shows nothing closes the
        // current popup.
        popupWindow?.dismiss()

        if (hidden) {
            return
        }

        val newPopupWindow = when (type) {
            1 -> FileConvertingWindow(
                context,
                meetingViewModel.shareManager
            )
            2 -> FileActionWindow(context, meetingViewModel.shareManager).apply {
                setFileView(object : FileActionWindow.ShareListener {
                    override fun onShare() {
                        // Sharing from the action window dismisses the bottom sheet fragment, when
                        // one was passed.
                        fragment?.dismissAllowingStateLoss()
                    }
                })
            }
            else -> null
        } ?: return

        val location = IntArray(2)
        parent.getLocationOnScreen(location)
        val contentMeasureWidth = newPopupWindow.contentView.measuredWidth

        // The popup is centred over the anchor, then clamped between a left margin of the dz4
        // spacing and the screen width minus the popup width minus that margin. For example, with
        // a 1080 px screen, a 40 px margin, a 400 px popup and the anchor centred at 1000, calLeft
        // of 800 is clamped to 640.
        val centerX = location[0] + parent.width / 2
        val calWidth = centerX - contentMeasureWidth / 2
        val calLeft = calWidth
        // Places the popup's bottom edge at the anchor's top edge on screen.
        val calTop = location[1] - newPopupWindow.contentView.measuredHeight
        newPopupWindow.showWithOffset(
            parent,
            0,
            max(
                min(
                    calLeft,
                    ScreenUtils.getScreenWidth(context) - contentMeasureWidth -
                            context.resources.getDimension(R.dimen.v10_spacing_dz4).toInt()
                ),
                context.resources.getDimension(R.dimen.v10_spacing_dz4).toInt()
            ),
            calTop,
            centerX
        )
        // Stored only when a window was actually shown, so the next show can dismiss it.
        popupWindow = newPopupWindow
    }

    fun bindView(
        mcfFile: MeetingBottomFunctionView,
        owner: LifecycleOwner,
        fragment: MeetingBottomSheetDialogFragment?
    ) {
        ViewClickHelper.setOnClick(mcfFile, object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                // The constructor's Context must be an Activity here, or the cast throws.
                val type = meetingViewModel.shareManager.clickShareFile(context as Activity)
                show(type, mcfFile, fragment)
            }
        })
        meetingViewModel.events.colIndex.observe(owner, object : ThreadMutableLiveData.EntityObserver<Int>() {
            override fun onEntityChanged(t: Int) {
                show(t, mcfFile, fragment)
            }
        })
        meetingViewModel.events.lastIndex.observe(owner, object : ThreadMutableLiveData.EntityObserver<Int>() {
            override fun onEntityChanged(t: Int) {
                // A value of 3 shows the completed icon disabled, 2 shows it enabled, and any
                // other value restores the normal enabled icon.
                when (t) {
                    3 -> {
                        mcfFile.setImageResource(R.drawable.meeting_bottom_file_complete_disable)
                        mcfFile.setEnabled(false)
                    }
                    2 -> {
                        mcfFile.setImageResource(R.drawable.meeting_bottom_file_complete)
                        mcfFile.setEnabled(true)
                    }
                    else -> {
                        mcfFile.setImageResource(R.drawable.meeting_bottom_file_normal)
                        mcfFile.setEnabled(true)
                    }
                }
            }
        })
        meetingViewModel.events.spinAngle.observe(owner, Observer {
            mcfFile.setSpinAngle(it)
        })
    }
}

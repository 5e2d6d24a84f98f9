/*
 * A click callback that hands every click to MeetingViewModel.updateControlShow to toggle the
 * meeting controls.
 */
package com.zennoria.meeting.app.ui.main.live

import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.ui.MeetingViewModel

/**
 * 点击事件
 */

internal class ViewModelClickListener(private val meetingViewModel: MeetingViewModel) : ViewClickHelper.OnViewClickCallback {

    override fun onClick() {
        meetingViewModel.updateControlShow()
    }
}

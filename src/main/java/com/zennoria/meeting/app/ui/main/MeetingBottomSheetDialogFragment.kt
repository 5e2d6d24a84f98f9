/*
 * A base bottom sheet dialog that applies MeetingBottomSheetDialogStyle in onCreate and obtains
 * MeetingViewModel for the host activity in onViewCreated.
 */
package com.zennoria.meeting.app.ui.main

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.MeetingViewModel

open class MeetingBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * This is assigned only in onViewCreated, and reading it earlier throws
     * UninitializedPropertyAccessException. Subclasses must use it after calling
     * super.onViewCreated.
     */
    protected lateinit var meetingViewModel: MeetingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MeetingBottomSheetDialogStyle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        meetingViewModel = MeetingViewModel.obtain(activity)
    }

}

/*
 * A full-screen meeting settings dialog whose three rows each open a child dialog for the meeting
 * name, privacy or ban settings, while the name row's tip follows the meeting name. The base
 * dialog supplies the title and layout through the two resource overrides and provides
 * meetingViewModel. The privacy row first asks the user list presenter to load settings and only
 * then shows its dialog. The child dialogs go on the parent fragment manager, so they are shown
 * beside this dialog rather than inside it.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.view.View
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.main.AbsMeetingFullDialogFragment
import kotlinx.android.synthetic.main.meeting_dialog_vs_setting.*

/**
 * Description：设置对话框
 */
class SettingDialogFragment : AbsMeetingFullDialogFragment() {

    companion object {

        private val TAG = SettingDialogFragment::class.java.simpleName

        /**
         * Returns the simple class name, which serves as the fragment manager tag for this dialog.
         */
        fun getTag() = TAG

        fun newInstance(): SettingDialogFragment {
            return SettingDialogFragment()
        }
    }

    override fun getTitleRes(): Int = R.string.meeting_function_set

    override fun getLayoutRes(): Int = R.layout.meeting_dialog_vs_setting

    // Only delegates to the base class, so there is nothing extra to release here.
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewClickHelper.setOnClick(meeting_dialog_vs_setting_title) {
            //会议名称
            SetTitleDialogFragment.newInstance().show(
                parentFragmentManager,
                SetTitleDialogFragment.getTag()
            )
        }
        ViewClickHelper.setOnClick(meeting_dialog_vs_setting_privacy) {
            //隐私设置
            meetingViewModel.userListPresenter.loadSettings()
            // This tag is a literal string rather than a getTag() value, so any lookup by tag must
            // use this exact text.
            SetPrivacyDialogFragment.newInstance().show(
                parentFragmentManager,
                "SetPrivacyDialogFragment"
            )
        }
        ViewClickHelper.setOnClick(meeting_dialog_vs_setting_ban) {
            //禁言设置
            SetBanPostDialogFragment.newInstance().show(
                parentFragmentManager,
                SetBanPostDialogFragment.getTag()
            )
        }
        // The meeting name is shown as the tip of the title row. The observer is tied to this
        // fragment's lifecycle, so updates stop when the fragment does.
        meetingViewModel.events.meetingName.observeValue(this, object : ThreadMutableLiveData.ValueObserver<String> {
            override fun onChanged(it: String) {
                meeting_dialog_vs_setting_title.setTip(it)
            }
        })
    }
}

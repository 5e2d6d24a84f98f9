/*
 * Lets the host set who can see the live meeting and two on/off options, and shows the current
 * settings from the privacy event. Each tap only sends a presenter call: setPrivacy with true or
 * false, toggleForward or toggleDisplayConnect. The single observer on events.privacy then redraws
 * all four items from the MeetingPrivacy it receives. The view cache is filled lazily by
 * findViewCachedById and emptied in onDestroyView, so a recreated view does not reuse old
 * references.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.view.View
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.request.MeetingPrivacy
import com.zennoria.meeting.app.ui.main.AbsMeetingFullDialogFragment
import com.zennoria.meeting.app.ui.widget.MeetingItemLayout

class SetPrivacyDialogFragment : AbsMeetingFullDialogFragment() {

    companion object {
        fun newInstance(): SetPrivacyDialogFragment {
            return SetPrivacyDialogFragment()
        }
    }

    override fun getTitleRes(): Int = R.string.meeting_live_set_privacy

    override fun getLayoutRes(): Int = R.layout.meeting_dialog_vs_privacy

    private var viewCache: HashMap<Int, View>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * While getView() is null this returns null without caching, so the lookup is tried again on
     * the next call.
     */
    override fun findViewCachedById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The click only requests the change. The checked state is redrawn only when privacy
        // reports back.
        ViewClickHelper.setOnClick(findViewCachedById(R.id.meeting_dialog_vs_privacy_look_all) as MeetingItemLayout,
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    meetingViewModel.userListPresenter.setPrivacy(true)
                }
            })
        // The two visibility options map to one boolean: the all option sends true and the link
        // option sends false.
        ViewClickHelper.setOnClick(findViewCachedById(R.id.meeting_dialog_vs_privacy_look_link) as MeetingItemLayout,
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    meetingViewModel.userListPresenter.setPrivacy(false)
                }
            })
        ViewClickHelper.setOnClick(findViewCachedById(R.id.meeting_dialog_vs_privacy_forward) as MeetingItemLayout,
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    // The switch is toggled by the privacy observer, not by this click.
                    meetingViewModel.userListPresenter.toggleForward()
                }
            })
        ViewClickHelper.setOnClick(findViewCachedById(R.id.meeting_dialog_vs_privacy_apply) as MeetingItemLayout,
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    meetingViewModel.userListPresenter.toggleDisplayConnect()
                }
            })
        val privacy = meetingViewModel.events.privacy
        // Unlike the observers in the other dialogs here, this one is not preceded by resetValue.
        privacy.observeValue(this, object : ThreadMutableLiveData.ValueObserver<MeetingPrivacy> {
            override fun onChanged(t: MeetingPrivacy) {
                val lookAll = findViewCachedById(R.id.meeting_dialog_vs_privacy_look_all) as MeetingItemLayout
                // The two visibility items always get opposite values, so one is set true and the
                // other false on every update.
                lookAll.setSelectCheck(t.isPublic)
                val lookLink = findViewCachedById(R.id.meeting_dialog_vs_privacy_look_link) as MeetingItemLayout
                lookLink.setSelectCheck(!t.isPublic)
                val forward = findViewCachedById(R.id.meeting_dialog_vs_privacy_forward) as MeetingItemLayout
                // forward and displayConnect are ints. Any nonzero value, for example 2, turns the
                // switch on, and only 0 turns it off.
                forward.setSwitchCheck(t.getForward() != 0)
                val apply = findViewCachedById(R.id.meeting_dialog_vs_privacy_apply) as MeetingItemLayout
                apply.setSwitchCheck(t.getDisplayConnect() != 0)
            }
        })
    }

}

/*
 * Shows the live meeting's banned-user list and a mute switch, and keeps both in step with meeting
 * events. When the view is created it wires the switch to toggleMicAllowed, binds BannedAdapter to
 * bannedUsers, and subscribes to the bannedUsers, unbannedUser and micAllowed events. It then asks
 * the presenter to load members under TAG. The list arrives whole through bannedUsers and shrinks
 * one entry at a time through unbannedUser, and an unmute tap only sends setMeetingLock and leaves
 * the removal to that event. When the view is destroyed, requests tagged with TAG are cancelled
 * and the view cache is cleared.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.request.MeetingUserStatusModel
import com.zennoria.meeting.app.ui.main.AbsMeetingFullDialogFragment
import com.zennoria.meeting.app.ui.widget.MeetingItemLayout

class SetBanPostDialogFragment : AbsMeetingFullDialogFragment() {

    companion object {
        private val TAG: String = SetBanPostDialogFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        fun newInstance(): SetBanPostDialogFragment {
            return SetBanPostDialogFragment()
        }
    }

    override fun getTitleRes(): Int = R.string.meeting_live_set_ban

    override fun getLayoutRes(): Int = R.layout.meeting_dialog_vs_ban

    /**
     * The adapter holds this same list, so it is changed in place and never reassigned, and each
     * change is followed by an adapter notify call.
     */
    val bannedUsers = mutableListOf<MeetingUserStatusModel>()

    private var viewCache: HashMap<Int, View>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks each id up once and caches the result; while there is no view it returns null and
     * caches nothing, so a later call can still find the view.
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

    private fun updateEmptyState() {
        val layout = findViewCachedById(R.id.meeting_dialog_vs_ban_muted) as MeetingItemLayout
        // INVISIBLE keeps the row's space in the layout: with zero banned users the row is hidden,
        // and with one or more it is shown.
        layout.visibility = if (bannedUsers.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        meetingViewModel.userListPresenter.cancelRequests(TAG)
        // Cached views belong to the destroyed hierarchy, so the cache is emptied and a later view
        // is looked up afresh.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewClickHelper.setOnClick(findViewCachedById(R.id.meeting_dialog_vs_ban_mute) as MeetingItemLayout,
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    meetingViewModel.userListPresenter.toggleMicAllowed()
                }
            })

        val adapter = BannedAdapter(activity!!, bannedUsers, object : BannedAdapter.OnUnmuteClickListener {
            override fun onUnmute(model: MeetingUserStatusModel) {
                meetingViewModel.userListPresenter.setMeetingLock(model.userId, false)
            }
        })
        val recyclerView = findViewCachedById(R.id.meeting_dialog_vs_ban_rv) as RecyclerView
        recyclerView.adapter = adapter

        val bannedUsersEvent = meetingViewModel.events.bannedUsers
        bannedUsersEvent.resetValue()
        bannedUsersEvent.observeValue(this, object : ThreadMutableLiveData.ValueObserver<List<MeetingUserStatusModel>> {
            override fun onChanged(t: List<MeetingUserStatusModel>) {
                bannedUsers.clear()
                bannedUsers.addAll(t)
                adapter.notifyDataSetChanged()
                updateEmptyState()
            }
        })
        val unbannedUserEvent = meetingViewModel.events.unbannedUser
        unbannedUserEvent.resetValue()
        unbannedUserEvent.observeValue(this, object : ThreadMutableLiveData.ValueObserver<String> {
            override fun onChanged(t: String) {
                // Removes only the first entry with that userId and stops at once, because going
                // on with the ArrayList iteration after removeAt would throw
                // ConcurrentModificationException. An id that is not in the list changes nothing.
                for ((i, model) in bannedUsers.withIndex()) {
                    if (model.userId == t) {
                        bannedUsers.removeAt(i)
                        adapter.notifyItemRemoved(i)
                        updateEmptyState()
                        break
                    }
                }
            }
        })
        val micAllowedEvent = meetingViewModel.events.micAllowed
        // Unlike the two events above, this one is observed without calling resetValue first.
        micAllowedEvent.observeValue(this, object : ThreadMutableLiveData.ValueObserver<Boolean> {
            override fun onChanged(t: Boolean) {
                val layout = findViewCachedById(R.id.meeting_dialog_vs_ban_mute) as MeetingItemLayout
                layout.setSwitchCheck(t)
            }
        })
        meetingViewModel.userListPresenter.loadLiveMembers(TAG)
    }
}

/*
 * The layout supplies two containers, and a single child transaction fills both on first creation.
 * The surface fragment goes in untagged; the control fragment is tagged with
 * LivePortraitControlFragment.logTag(). commitAllowingStateLoss lets the commit go through even
 * after state has been saved.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zennoria.meeting.app.R

/**
 * Portrait live meeting: the main stream surface with the control overlay above it.
 */
class LivePortraitContainerFragment : Fragment() {
    companion object {
        fun newInstance() = LivePortraitContainerFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meeting_fra_live_portrait_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restored child fragments come back by themselves.
        if (savedInstanceState == null) {
            // replace rather than add, so whatever a container already holds is swapped out and no
            // fragments end up stacked.
            childFragmentManager.beginTransaction()
                .replace(R.id.meeting_fra_live_portrait_container_surface, LivePortraitSurfaceFragment.create())
                .replace(R.id.meeting_fra_live_portrait_container_control, LivePortraitControlFragment.create(),
                    LivePortraitControlFragment.logTag())
                .commitAllowingStateLoss()
        }
    }
}

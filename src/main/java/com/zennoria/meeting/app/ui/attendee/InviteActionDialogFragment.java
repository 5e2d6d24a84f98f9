/*
 * Bottom action menu with two invite choices. getActions builds the items with indices 1 and 2,
 * and onItemSelected dispatches on those indices.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.os.Bundle;

import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.action.ActionItem;
import com.zennoria.meeting.app.ui.action.AbsActionBottomDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class InviteActionDialogFragment extends AbsActionBottomDialogFragment {
    /**
     * Uses the base class's simple name, not this class's.
     */
    public static final String TAG = AbsActionBottomDialogFragment.class.getSimpleName();

    public static InviteActionDialogFragment newInstance() {
        Bundle bundle = new Bundle();

        InviteActionDialogFragment fragment = new InviteActionDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onItemSelected(ActionItem item) {
        // Index 1 opens the contact picker and posts true to joinPending.
        // MeetingAttendeeDialogFragment observes joinPending and dismisses itself on any value.
        // Index 2 loads the group share. Other indices do nothing.
        switch (item.getIndex()) {
            case 1:
                meetingViewModel.getUserListPresenter().pickContacts(getActivity());
                meetingViewModel.getEvents().getJoinPending().setValue(true);
                break;
            case 2:
                meetingViewModel.getUserListPresenter().loadShareGroup();
                break;
            default:
                break;
        }
    }

    @Override
    protected List<ActionItem> getActions() {
        List<ActionItem> items = new ArrayList<>();
        // The third argument is the index read back in onItemSelected, so it must stay in step
        // with the switch.
        items.add(ActionItem.withColor(R.string.meeting_action_invite_add, R.color.fc28, 1));
        items.add(ActionItem.withColor(R.string.meeting_action_invite_share, R.color.fc28, 2));
        return items;
    }
}

/*
 * Bottom action menu of reminders for members who have not joined, opened from the offline page.
 * getActions builds three items with indices 1 to 3, and onItemSelected dispatches on those
 * indices.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.os.Bundle;

import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.action.ActionItem;
import com.zennoria.meeting.app.ui.action.AbsActionBottomDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class TipActionDialogFragment extends AbsActionBottomDialogFragment {
    /**
     * Uses the base class's simple name, so it equals InviteActionDialogFragment.TAG.
     */
    public static final String TAG = AbsActionBottomDialogFragment.class.getSimpleName();

    public static TipActionDialogFragment newInstance() {
        Bundle bundle = new Bundle();

        TipActionDialogFragment fragment = new TipActionDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onItemSelected(ActionItem item) {
        // Index 1 sends a message reminder, 2 a phone reminder, and 3 fetches the re-invite list.
        // Other indices do nothing.
        switch (item.getIndex()) {
            case 1:
                meetingViewModel.getUserListPresenter().sendMessageTip();
                break;
            case 2:
                meetingViewModel.getUserListPresenter().sendPhoneTip();
                break;
            case 3:
                meetingViewModel.getInvitedUserHelper().fetchReInviteList();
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
        items.add(ActionItem.withColor(R.string.meeting_action_tip_msg, R.color.fc28, 1));
        items.add(ActionItem.withColor(R.string.meeting_action_tip_phone, R.color.fc28, 2));
        items.add(ActionItem.withColor(R.string.meeting_action_tip_call, R.color.fc28, 3));
        return items;
    }
}

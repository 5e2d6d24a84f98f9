/*
 * Bottom action sheet shown when the host leaves a meeting. getActions lists a quit item (index 1)
 * only when the user list total exceeds one, and always lists a destroy item (index 2).
 * onItemSelected turns the picked index into a confirmation MeetingDialogFragment. Confirming quit
 * opens TransferHostDialogFragment with true; confirming destroy calls meetingViewModel.exit and
 * then finishes the hosting activity.
 */
package com.zennoria.meeting.app.ui;

import android.os.Bundle;

import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.action.AbsActionBottomDialogFragment;
import com.zennoria.meeting.app.ui.action.ActionItem;
import com.zennoria.meeting.app.ui.transfer.TransferHostDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class HostOutDialogFragment extends AbsActionBottomDialogFragment {

    public static final String TAG = "HostOutDialogFragment";

    public static HostOutDialogFragment newInstance() {
        // The bundle carries no values.
        Bundle args = new Bundle();

        HostOutDialogFragment fragment = new HostOutDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onItemSelected(ActionItem item) {
        // Final and assigned once in each case; the default branch returns, so the builder is
        // never used unassigned.
        final MeetingDialogFragment.Builder builder;
        switch (item.getIndex()) {
            case 1:
                builder = new MeetingDialogFragment.Builder()
                        .setTitle(R.string.meeting_dialog_quit_title)
                        .setTip(R.string.meeting_dialog_quit_msg)
                        .setRight(R.string.meeting_dialog_quit_ok)
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment dialog) {
                                // The transfer sheet is shown through the confirmation dialog's
                                // fragment manager, not this sheet's.
                                TransferHostDialogFragment.newInstance(true).show(dialog.getFragmentManager(), TransferHostDialogFragment.TAG);
                            }
                        });
                break;
            case 2:
                builder = new MeetingDialogFragment.Builder()
                        .setTitle(R.string.meeting_dialog_destroy_msg)
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment dialog) {
                                meetingViewModel.exit();
                                dialog.getActivity().finish();
                            }
                        });
                break;
            default:
                return;
        }

        // Both cases share this show call, which uses this sheet's fragment manager.
        builder.create().show(getFragmentManager(), MeetingDialogFragment.TAG);
    }

    @Override
    protected List<ActionItem> getActions() {
        List<ActionItem> actionItems = new ArrayList<>();
        // With a total count of 1 only the destroy item is listed. With 2 or more, both appear,
        // with quit first.
        if (meetingViewModel.getUserListPresenter().getTotalCount() > 1) {
            actionItems.add(ActionItem.withColor(R.string.meeting_dialog_quit_title, R.color.fc28, 1));
        }
        actionItems.add(ActionItem.withColor(R.string.meeting_dialog_destroy_title, R.color.fc28, 2));
        return actionItems;
    }
}

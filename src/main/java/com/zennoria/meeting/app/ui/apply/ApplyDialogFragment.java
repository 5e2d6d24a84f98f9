/*
 * create stores the user in a plain field, not in the arguments bundle. A fragment the system
 * recreates therefore has no user, and onViewCreated closes it at once. Both buttons call the user
 * list presenter through meetingViewModel, which comes from the base sheet, and close the sheet
 * without waiting for a reply. dismissAllowingStateLoss lets the sheet close even after its state
 * has been saved.
 */
package com.zennoria.meeting.app.ui.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.main.MeetingBottomSheetDialogFragment;

/**
 * Sheet for one user's request to speak, opened from a raised hand: Agree lets the user speak,
 * Decline turns the request down.
 */
public class ApplyDialogFragment extends MeetingBottomSheetDialogFragment {
    public static final String TAG = "ApplyDialogFragment";

    private MeetingUserStatusModel user;

    public static ApplyDialogFragment create(MeetingUserStatusModel user) {
        ApplyDialogFragment fragment = new ApplyDialogFragment();
        fragment.user = user;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_dialog_apply, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This handles the recreated case: with no user there is nothing to show or answer.
        if (user == null) {
            dismissAllowingStateLoss();
            return;
        }
        ((TextView) view.findViewById(R.id.meeting_dialog_apply_text))
                .setText(ResourceUtils.getFormattedString(R.string.meeting_apply_panel_msg, user.getPersonName()));
        ViewClickHelper.setOnClick(view, R.id.meeting_dialog_apply_agree, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                meetingViewModel.getUserListPresenter().promoteUser(user);
                dismissAllowingStateLoss();
            }
        });
        ViewClickHelper.setOnClick(view, R.id.meeting_dialog_apply_disagree, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // Decline goes to demoteUser on the same presenter that Agree reaches through
                // promoteUser. The sheet closes right after either call.
                meetingViewModel.getUserListPresenter().demoteUser(user);
                dismissAllowingStateLoss();
            }
        });
    }
}

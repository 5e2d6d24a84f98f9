/*
 * Offline page of the attendee sheet, listing people who have not joined. It loads the first page
 * at creation and further pages through onMeetingEvent. speakerUpdate events refill the list and
 * the sheet's uncommitted count. ownerUpdate events refresh the invite state of rows already
 * listed. An invite tap on a row adds that person to the invited-user helper. The action button
 * opens the reminder menu.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingPageData;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.info.UpdateUser;

import java.util.Collections;
import java.util.List;

public class OfflineAttendeeFragment extends AbsAttendeeFragment {
    public static OfflineAttendeeFragment newInstance() {
        Bundle bundle = new Bundle();
        OfflineAttendeeFragment fragment = new OfflineAttendeeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMeetingEvent(MeetingPageData pageData) {
        // Tagged with the sheet's TAG so the sheet's onDestroyView cancels it.
        viewModel.getUserListPresenter().loadOfflineData(MeetingAttendeeDialogFragment.TAG, pageData);
    }

    @Override
    protected MultiItemTypeAdapter<MeetingUserStatusModel> createAdapter(List<MeetingUserStatusModel> list) {
        OfflineAttendeeAdapter offlineAdapter = new OfflineAttendeeAdapter(getContext(), list);
        offlineAdapter.setItemListener(new OfflineAttendeeAdapter.OnInviteClickListener() {
            @Override
            public void onInviteClick(MeetingUserStatusModel meetingUserStatusModel) {
                // Wraps the single person in a one-element list for the helper.
                viewModel.getInvitedUserHelper().addInvitedUsers(Collections.singletonList(meetingUserStatusModel.getPersonDetail()));
            }
        });
        return offlineAdapter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View emptyView = view.findViewById(R.id.meeting_fra_attendee_empty);
        // attendeeAdapter exists only after super.onViewCreated, so this must follow it.
        attendeeAdapter.setEmptyView(emptyView);

        actionView.setText(R.string.meeting_attendee_invite_all);

        ViewClickHelper.setOnClick(actionView, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // The reminder menu offers message, phone and re-invite options.
                TipActionDialogFragment.newInstance()
                        .show(getFragmentManager(), TipActionDialogFragment.TAG);
            }
        });

        // Besides refreshing the list, it forwards the update's total to the parent sheet's
        // uncommitted tab. The forwarding happens only when the parent is that sheet.
        viewModel.getEvents().getSpeakerUpdate().observe(this, new ThreadMutableLiveData.EntityObserver<UpdateUser>() {
            @Override
            protected void onEntityChanged(@NonNull UpdateUser updateUser) {
                refreshAttendees(updateUser);

                if (getParentFragment() instanceof MeetingAttendeeDialogFragment) {
                    ((MeetingAttendeeDialogFragment) getParentFragment()).updateUncommittedCount(updateUser.getTotal());
                }
            }
        });

        viewModel.getEvents().getOwnerUpdate().observe(this, new Observer<UpdateUser>() {
            @Override
            public void onChanged(UpdateUser users) {
                // Only additions are handled. Each incoming user is matched with indexOf, which
                // relies on the model's equals. A match replaces the stored item and triggers the
                // "PAYLOAD_STATE" partial rebind, so only the invite state redraws. Users not in
                // the list are ignored.
                if (users.isAdd()) {
                    for (MeetingUserStatusModel user : users.getUsers()) {
                        int index = listAdapter.getDataList().indexOf(user);
                        if (index >= 0) {
                            listAdapter.getDataList().set(index, user);
                            listAdapter.notifyItemChanged(index, "PAYLOAD_STATE");
                        }
                    }
                }
            }
        });

        // Runs after the observers above are registered, so the loaded page reaches them.
        viewModel.getUserListPresenter().loadOfflineFirstPage(MeetingAttendeeDialogFragment.TAG);
    }
}

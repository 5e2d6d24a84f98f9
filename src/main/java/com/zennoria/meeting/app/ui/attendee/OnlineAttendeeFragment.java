/*
 * Online page of the attendee sheet, listing joined members. guestUpdate events refill the list
 * and the sheet's joined count. The infoCard event refreshes, removes or relinks single rows
 * through userEventObserver. Row callbacks open a per-user action dialog or promote and demote the
 * user. The action button mutes everyone. The meeting helper is enabled while the view exists and
 * disabled when it is destroyed.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingPageData;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.info.UpdateUser;
import com.zennoria.meeting.app.ui.info.UserRef;

import java.util.List;

public class OnlineAttendeeFragment extends AbsAttendeeFragment {
    public static final String TAG = "OnlineAttendeeFragment";
    /**
     * Assigned in createAdapter during super.onViewCreated; it is the same object as listAdapter,
     * kept with its concrete type.
     */
    private OnlineUserAdapter onlineAdapter;

    public static OnlineAttendeeFragment newInstance() {
        Bundle bundle = new Bundle();
        OnlineAttendeeFragment fragment = new OnlineAttendeeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMeetingEvent(MeetingPageData pageData) {
        // Tagged with the sheet's TAG so the sheet's onDestroyView cancels it.
        viewModel.getUserListPresenter().loadOnlinePage(MeetingAttendeeDialogFragment.TAG, pageData);
    }

    @Override
    protected MultiItemTypeAdapter<MeetingUserStatusModel> createAdapter(List<MeetingUserStatusModel> list) {
        // viewModel is already set here because the base class assigns it before calling
        // createAdapter.
        onlineAdapter = new OnlineUserAdapter(getActivity(), list, viewModel.getShareManager());
        onlineAdapter.setActionListener(new OnlineUserAdapter.UserActionListener() {
            @Override
            public void onItemClick(int pos, MeetingUserStatusModel model) {
                AttendeeActionDialogFragment.Factory.newInstance(model)
                        .show(getFragmentManager(), "AttendeeActionDialogFragment");
            }

            // A disagree demotes the user and an agree promotes them, both through the presenter.
            @Override
            public void onDisagree(int pos, MeetingUserStatusModel model) {
                viewModel.getUserListPresenter().demoteUser(model);
            }

            @Override
            public void onAgree(int pos, MeetingUserStatusModel model) {
                viewModel.getUserListPresenter().promoteUser(model);
            }
        });
        return onlineAdapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.getMeetingHelper().setEnable(false);
        // infoCard is observed with observeForever, which is not bound to a lifecycle, so it must
        // be removed here. Otherwise it keeps firing into the adapter after the view is gone.
        viewModel.getEvents().getInfoCard().removeObserver(userEventObserver);

        viewModel.getApplyHelper().ignore();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionView.setText(R.string.meeting_mute_all);

        ViewClickHelper.setOnClick(actionView, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                viewModel.getUserListPresenter().muteAllUsers();
            }
        });

        // Besides refreshing the list, it forwards the update's total to the parent sheet's joined
        // tab.
        viewModel.getEvents().getGuestUpdate().observe(this, new ThreadMutableLiveData.EntityObserver<UpdateUser>() {
            @Override
            protected void onEntityChanged(@NonNull UpdateUser updateUser) {
                refreshAttendees(updateUser);

                if (getParentFragment() instanceof MeetingAttendeeDialogFragment) {
                    ((MeetingAttendeeDialogFragment) getParentFragment()).updateJoinedCount(updateUser.getTotal());
                }
            }
        });

        // The reload starts before the helper is enabled.
        viewModel.getUserListPresenter().reloadOnlineData(MeetingAttendeeDialogFragment.TAG);
        viewModel.getMeetingHelper().setEnable(true);

        // Paired with the removal in onDestroyView.
        viewModel.getEvents().getInfoCard().observeForever(userEventObserver);

        viewModel.getApplyHelper().ignore();
    }

    /**
     * Handles single-user changes in three ways. With a model attached, only that row refreshes.
     * When checked, the first row with a matching user id is removed and the sheet's joined count
     * drops by one; for example, if "u2" is at index 1 and the count is 4, the row goes and the
     * tab shows 3. Otherwise, only that user's link state is redrawn.
     */
    private ThreadMutableLiveData.EntityObserver<UserRef> userEventObserver = new ThreadMutableLiveData.EntityObserver<UserRef>() {
        @Override
        protected void onEntityChanged(@NonNull UserRef userRef) {
            if (userRef.getMeetingUserStatusModel() != null) {
                onlineAdapter.refreshItem(userRef.getMeetingUserStatusModel());
            } else {
                if (userRef.isChecked()) {
                    for (int i = 0; i < onlineAdapter.getDataList().size(); i++) {
                        if (TextUtils.equals(userRef.getUserId(), onlineAdapter.getDataList().get(i).getUserId())) {
                            onlineAdapter.remove(i);

                            if (getParentFragment() instanceof MeetingAttendeeDialogFragment) {
                                ((MeetingAttendeeDialogFragment) getParentFragment()).onMemberRemoved();
                            }
                            break;
                        }
                    }
                } else {
                    onlineAdapter.notifyUserLinkChanged(userRef.getUserId());
                }
            }
        }
    };
}

/*
 * Full-screen dialog for handing host rights to another member. An AttendeeListAdapter ties the
 * refresh layout to a TransferHostAdapter and asks the user list presenter for pages. The confirm
 * button stays in the disabled color and unclickable until the adapter reports a checked member.
 * Pressing it opens a confirmation dialog whose right button calls either transferHost or
 * forceTransferHost, depending on the flag passed to newInstance. Host updates refresh the list, a
 * locked-flag event closes the dialog, and requests tagged with TAG are cancelled when the view is
 * destroyed.
 */
package com.zennoria.meeting.app.ui.transfer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kdweibo.android.util.ResourceUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.base.AppContext;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingPageData;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.adapter.AttendeeListAdapter;
import com.zennoria.meeting.app.ui.adapter.ListAdapterHelper;
import com.zennoria.meeting.app.ui.info.UpdateUser;
import com.zennoria.meeting.app.ui.main.AbsMeetingFullDialogFragment;

import java.util.ArrayList;

public class TransferHostDialogFragment extends AbsMeetingFullDialogFragment {

    public static final String TAG = TransferHostDialogFragment.class.getSimpleName();

    /**
     * Assigned at the end of onViewCreated; the host update observer uses it to apply user changes
     * and refresh the list.
     */
    private AttendeeListAdapter refreshHelper;

    /**
     * Decides whether confirming calls forceTransferHost or transferHost.
     */
    private boolean forceTransfer = false;

    public static TransferHostDialogFragment newInstance(boolean isForceTransfer) {
        TransferHostDialogFragment fragment = new TransferHostDialogFragment();
        fragment.setForceTransfer(isForceTransfer);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.meeting_transfer_host_title;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.meeting_dialog_vs_transfer_host;
    }

    @Override
    public void onDestroyView() {
        // Cancels only the requests issued under this dialog's TAG, namely the page loads and the
        // initial reload.
        meetingViewModel.getUserListPresenter().cancelRequests(TAG);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TwinklingRefreshLayout twinkling = view.findViewById(R.id.meeting_dialog_transfer_twink);
        RecyclerView recyclerView = view.findViewById(R.id.meeting_dialog_transfer_rv);
        setRightVisibility(View.VISIBLE);
        setRightText(R.string.btn_dialog_ok);
        // Confirm starts in the disabled color and unclickable, and only the check listener below
        // enables it.
        getRightControl().setTextColor(ContextCompat.getColor(AppContext
                .getContext(), R.color.fc25));
        getRightControl().setClickable(false);

        final TransferHostAdapter transferAdapter = new TransferHostAdapter(getActivity(), new ArrayList<>());
        transferAdapter.setCheckListener(new TransferHostAdapter.OnHostCheckListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                getRightControl().setTextColor(ContextCompat.getColor(AppContext
                        .getContext(), (isChecked? R.color.fc28 :
                        R.color.fc25)));
                getRightControl().setClickable(isChecked);
            }
        });
        // Dividers between rows, with the start margin from the meeting_dp_54 dimension and the
        // end margin from meeting_dp_0.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .marginResId(R.dimen.meeting_dp_54
                        , R.dimen.meeting_dp_0)
                .colorResId(R.color.fc26_80)
                .sizeResId(R.dimen.meeting_dp_divider).build());
        recyclerView.setAdapter(transferAdapter);

        // Fetched from the hosting activity before any observer or click handler below reads it.
        meetingViewModel = MeetingViewModel.obtain(getActivity());
        meetingViewModel.getEvents().getHostUpdate()
                .observe(this, new ThreadMutableLiveData.EntityObserver() {
                    @Override
                    protected void onEntityChanged(@NonNull Object data) {
                        onUserUpdated((UpdateUser) data);
                    }

                    protected void onUserUpdated(@NonNull UpdateUser updateUser) {
                        // Applies the changed user to the list data, then redraws the list.
                        refreshHelper.updateUser(updateUser);
                        refreshHelper.refresh();
                    }
                });

        // The holder keeps the last close; it is cleared first so an earlier one does not close this picker.
        meetingViewModel.getEvents().getLockedFlag().resetValue();
        meetingViewModel.getEvents().getLockedFlag().observe(this
                , new ThreadMutableLiveData.EntityObserver() {
                    @Override
                    protected void onEntityChanged(@NonNull Object data) {
                        dismissOnEvent((Boolean) data);
                    }

                    // Any value, true or false, closes the dialog. dismissAllowingStateLoss lets
                    // the close go through even after the activity has saved its state.
                    protected void dismissOnEvent(@NonNull Boolean close) {
                        dismissAllowingStateLoss();
                    }
                });

        ViewClickHelper.setOnClick(getRightControl(), new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // The position is read when the click happens; -1 means nothing is checked and the
                // click does nothing.
                int currentSelectedPosition = transferAdapter.getSelectedPosition();
                if (currentSelectedPosition != -1) {
                    // The selected position indexes the adapter's data list, so statusModel is the
                    // member shown in the checked row.
                    final MeetingUserStatusModel statusModel = transferAdapter.getDataList()
                            .get(currentSelectedPosition);
                    new MeetingDialogFragment.Builder().setTitle(ResourceUtils
                            .getString(R.string.meeting_dialog_transfer_title))
                            .setTip(ResourceUtils.getFormattedString(R.string.meeting_dialog_transfer_msg
                                    , meetingViewModel.getMeeting().getMeetingName()))
                            .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                @Override
                                public void onClick(MeetingDialogFragment dialogFragment) {
                                    // The flag selects the call: a forced transfer passes only the
                                    // user id, and a normal transfer also passes the person name.
                                    if (forceTransfer) {
                                        meetingViewModel.getUserListPresenter().forceTransferHost(statusModel.getUserId());
                                    } else {
                                        meetingViewModel.getUserListPresenter()
                                                .transferHost(statusModel.getUserId(), statusModel.getPersonName());
                                    }
                                }
                            }).create().show(getFragmentManager(), MeetingDialogFragment.TAG);
                }
            }
        });

        // Created last, after the adapter is attached; the page requests it makes are loaded by
        // the user list presenter under TAG.
        refreshHelper = new AttendeeListAdapter(twinkling, transferAdapter);
        refreshHelper.setAttendeeEventListener(new ListAdapterHelper.AttendeeEventListener() {
            @Override
            public void onMeetingEvent(MeetingPageData pageData) {
                meetingViewModel.getUserListPresenter().loadNormalPage(TAG, pageData);
            }
        });
        // Starts the initial load under TAG, so onDestroyView can cancel it.
        meetingViewModel.getUserListPresenter().reloadMergedData(TAG);
    }

    public void setForceTransfer(boolean forceTransfer) {
        this.forceTransfer = forceTransfer;
    }
}

/*
 * Base for the two attendee list pages inside the attendee sheet. onViewCreated inflates a shared
 * layout, gets the activity-wide MeetingViewModel and asks the subclass for its list adapter
 * through createAdapter. It then wraps that adapter in an AttendeeListAdapter tied to the
 * pull-to-refresh layout and registers this fragment as its event listener. It also chooses which
 * invite buttons to show. Subclasses must call super.onViewCreated before using viewModel,
 * listAdapter, attendeeAdapter or actionView, because all four are assigned only there.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.adapter.AttendeeListAdapter;
import com.zennoria.meeting.app.ui.adapter.ListAdapterHelper;
import com.zennoria.meeting.app.ui.info.UpdateUser;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAttendeeFragment extends Fragment implements ListAdapterHelper.AttendeeEventListener {
    private static final String TAG = "AbsAttendeeFragment";
    protected AttendeeListAdapter attendeeAdapter;

    protected MultiItemTypeAdapter<MeetingUserStatusModel> listAdapter;

    protected MeetingViewModel viewModel;

    protected TextView actionView;

    /**
     * Called from onViewCreated after viewModel is set, so implementations may read viewModel. The
     * list passed in starts empty and becomes the adapter's backing data.
     */
    protected abstract MultiItemTypeAdapter<MeetingUserStatusModel> createAdapter(List<MeetingUserStatusModel> list);

    /**
     * Hands the update to the wrapping adapter and then redraws. It works only after
     * onViewCreated, because attendeeAdapter is null until then.
     */
    protected void refreshAttendees(UpdateUser updateUser) {
        attendeeAdapter.updateUser(updateUser);
        attendeeAdapter.refresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_attendee, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtained from the activity, so both pages and the parent sheet share the same events and
        // presenters. This must come before createAdapter, because the online page reads viewModel
        // inside it.
        viewModel = MeetingViewModel.obtain(getActivity());

        RecyclerView recyclerView = view.findViewById(R.id.meeting_fra_attendee_rv);
        List<MeetingUserStatusModel> list = new ArrayList<>();

        listAdapter = createAdapter(list);
        recyclerView.setAdapter(listAdapter);

        TwinklingRefreshLayout twink = view.findViewById(R.id.meeting_fra_attendee_twink);
        // Ties paging and refresh on the refresh layout to listAdapter. Paging events come back
        // through onMeetingEvent on this fragment.
        attendeeAdapter = new AttendeeListAdapter(twink, listAdapter);
        attendeeAdapter.setAttendeeEventListener(this);

        actionView = view.findViewById(R.id.meeting_fra_attendee_action);

        TextView actionInvite = view.findViewById(R.id.meeting_fra_attendee_invite);


        TextView actionInviteSingle = view.findViewById(R.id.meeting_fra_attendee_invite_single);

        // The live-meeting check wins over host status. A live meeting shows only the single
        // button, with live-specific text. A host sees actionView and the regular invite button.
        // Anyone else sees only the single button. Every branch opens the same menu through
        // showMenu.
        if (viewModel.getMeeting().isLiveMeeting()) {
            actionView.setVisibility(View.GONE);
            actionInvite.setVisibility(View.GONE);
            actionInviteSingle.setVisibility(View.VISIBLE);
            actionInviteSingle.setText(R.string.meeting_add_member_live);

            ViewClickHelper.setOnClick(actionInviteSingle, new ViewClickHelper.OnViewClickCallback() {
                @Override
                public void onClick() {
                    viewModel.showMenu();
                }
            });
        } else if (MeetingManager.getInstance().isHost()) {
            actionView.setVisibility(View.VISIBLE);
            actionInvite.setVisibility(View.VISIBLE);
            actionInviteSingle.setVisibility(View.GONE);

            ViewClickHelper.setOnClick(actionInvite, new ViewClickHelper.OnViewClickCallback() {
                @Override
                public void onClick() {
                    viewModel.showMenu();
                }
            });
        } else {
            actionView.setVisibility(View.GONE);

            actionInvite.setVisibility(View.GONE);
            actionInviteSingle.setVisibility(View.VISIBLE);

            ViewClickHelper.setOnClick(actionInviteSingle, new ViewClickHelper.OnViewClickCallback() {
                @Override
                public void onClick() {
                    viewModel.showMenu();
                }
            });
        }
    }
}

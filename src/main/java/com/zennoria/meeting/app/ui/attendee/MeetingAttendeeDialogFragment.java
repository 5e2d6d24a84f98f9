/*
 * Bottom sheet that hosts the online and offline attendee pages in a ViewPager with tabs. The
 * child pages push counts into it through updateJoinedCount, updateUncommittedCount and
 * onMemberRemoved. Those counts then appear in the tab titles. The sheet closes on its close
 * button or on any joinPending event. On view destruction it cancels the user-list requests that
 * the child pages started under this class's TAG.
 */
package com.zennoria.meeting.app.ui.attendee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import biz.laenger.android.vpbs.BottomSheetUtils;
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;
import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.MeetingViewModel;

public class MeetingAttendeeDialogFragment extends ViewPagerBottomSheetDialogFragment {
    public static final String TAG = MeetingAttendeeDialogFragment.class.getSimpleName();
    private final String createdAt = String.valueOf(System.currentTimeMillis());

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerBottomSheetBehavior bottomSheetBehavior;

    /**
     * 会议人数
     */
    private int joinedCount;

    private MeetingViewModel viewModel;

    public static MeetingAttendeeDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        MeetingAttendeeDialogFragment fragment = new MeetingAttendeeDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Decrements the cached joined count but never below zero; for example, 3 becomes 2 and the
     * tab reads 2, while 0 stays 0.
     */
    public void onMemberRemoved() {
        if (joinedCount > 0) {
            updateJoinedCount(--joinedCount);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MeetingBottomSheetDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meeting_dialog_attendee, container, false);

        // Deferred until after layout, so the root is attached to the sheet container and has a
        // measured height. The peek height is set to the full content height so the sheet opens
        // showing everything. setupViewPager lets the sheet track the current page's scrolling.
        root.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) root.getParent();
                bottomSheetBehavior = ViewPagerBottomSheetBehavior.from(parent);
                bottomSheetBehavior.setPeekHeight(root.getMeasuredHeight());
                BottomSheetUtils.setupViewPager(viewPager);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        // Both child pages load with MeetingAttendeeDialogFragment.TAG, so this cancels their
        // pending loads. It runs before super, and viewModel has been set in onViewCreated by
        // then.
        viewModel.getUserListPresenter().cancelRequests(TAG);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.meeting_dialog_member_vp);

        AttendeePagerAdapter attendeePagerAdapter = new AttendeePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(attendeePagerAdapter);

        tabLayout = view.findViewById(R.id.meeting_dialog_member_tab);
        // Tabs exist only after this call, so the count updates below must follow it.
        tabLayout.setupWithViewPager(viewPager, true);

        // Placeholder counts of 1 joined and 0 uncommitted, shown until the child pages report
        // real totals.
        updateJoinedCount(1);
        updateUncommittedCount(0);

        ViewClickHelper.setOnClick(view, R.id.meeting_dialog_member_close, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });

        // Assigned only here; onDestroyView depends on it.
        viewModel = MeetingViewModel.obtain(getActivity());

        // Any dismiss event closes the sheet, whatever its value, for example after inviting
        // members. The holder keeps the last one; it is cleared first so it does not close this sheet.
        viewModel.getEvents().getJoinPending().resetValue();
        viewModel.getEvents().getJoinPending().observe(this, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onEntityChanged(@NonNull Boolean enable) {
                dismissAllowingStateLoss();
            }
        });
    }


    /**
     * Stores the count even when the tabs are not ready yet, so onMemberRemoved can decrement from
     * it. For example, a count of 5 is formatted into the joined title of tab 0.
     */
    public void updateJoinedCount(int count) {
        joinedCount = count;
        if (tabLayout != null && tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).setText(ResourceUtils.getFormattedString(R.string.meeting_attendee_joined, count));
        }
    }

    /**
     * Unlike the joined count, this value is not stored; it only updates the text of tab 1 when
     * that tab exists.
     */
    public void updateUncommittedCount(int count) {
        if (tabLayout != null && tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setText(ResourceUtils.getFormattedString(R.string.meeting_attendee_uncommitted, count));
        }
    }
}

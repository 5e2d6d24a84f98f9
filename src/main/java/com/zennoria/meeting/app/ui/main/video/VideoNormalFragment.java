/*
 * Builds the portrait meeting screen: a five-column guest grid whose header is a ConMikeHeader,
 * framed by top and bottom control bars. onViewCreated first builds the views and sizes the
 * header, then binds the view model. The all-users stream goes to VideoGuestDiffHelper, whose
 * bridge callback refills guestList and dispatches the diff to the header-wrapping adapter. The
 * helper is released when the view is destroyed.
 */
package com.zennoria.meeting.app.ui.main.video;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kdweibo.android.ui.StatusBarUtils;
import com.galvonex.common.ui.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.adapter.MyGridDividerItemDecoration;
import com.zennoria.meeting.app.ui.widget.MeetingBottomControlLayout;
import com.zennoria.meeting.app.ui.widget.MeetingTopControlLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class VideoNormalFragment extends Fragment {
    private static final String TAG = VideoNormalFragment.class.getSimpleName();
    private HeaderAndFooterWrapper<MeetingUserStatusModel> wrapperAdapter;
    private MeetingBottomControlLayout bottomControl;
    private MeetingTopControlLayout topControl;
    private ConMikeHeader conMikeHeader;
    /**
     * This is the list object handed to GuestAdapter, and the bridge refills it in place, so the
     * adapter keeps reading the same instance.
     */
    private List<MeetingUserStatusModel> guestList = new ArrayList<>();
    private VideoGuestDiffHelper guestPresenter = new VideoGuestDiffHelper();

    public static VideoNormalFragment newInstance() {
        return new VideoNormalFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_portrait_normal, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the helper here ties its lifetime to the view that its bridge callback
        // updates.
        guestPresenter.release();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        // initMainView must run first: initViewModel uses the control bars, the header and
        // wrapperAdapter that it creates, and the header heights must be set before any member
        // list arrives.
        initMainView(view);
        initViewModel();
    }

    private void initViewModel() {
        MeetingViewModel viewModel = MeetingViewModel.obtain(getActivity());
        bottomControl.bindViewModel(viewModel, this);
        topControl.bindViewModel(viewModel, this);
        topControl.getTLTextView().setVisibility(View.VISIBLE);
        topControl.getTLTextView().setText(viewModel.getTitle());
        topControl.getIvLand().setVisibility(View.GONE);
        conMikeHeader.bindViewModel(viewModel, this);

        guestPresenter.setBridge(new Consumer<VideoGuestDiffHelper.Entity>() {
            @Override
            public void accept(VideoGuestDiffHelper.Entity resultEntity) throws Exception {
                // guestList is replaced before the diff is dispatched, so the adapter already sees
                // the new rows when it is told which positions changed.
                guestList.clear();
                guestList.addAll(resultEntity.getMeetingUserStatusModels());
                resultEntity.getDiffResult().dispatchUpdatesTo(wrapperAdapter);
            }
        });

        viewModel.getEvents().getAllUsers().observe(this, new Observer<List<MeetingUserStatusModel>>() {
            @Override
            public void onChanged(List<MeetingUserStatusModel> list) {
                guestPresenter.updateList(list);
            }
        });
    }

    private void initMainView(View view) {
        RecyclerView decVideoRv = view.findViewById(R.id.meeting_fra_portrait_normal_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        GuestAdapter normalAdapter = new GuestAdapter(getActivity(), guestList);
        MyGridDividerItemDecoration itemDecoration = new MyGridDividerItemDecoration(
                (int) view.getResources().getDimension(R.dimen.meeting_video_guest_item_divider),
                (int) view.getResources().getDimension(R.dimen.meeting_video_guest_item_space),
                (int) view.getResources().getDimension(R.dimen.meeting_video_guest_vertical_margin),
                (int) view.getResources().getDimension(R.dimen.meeting_video_guest_top_margin),
                5);
        // The header count of one matches the single ConMikeHeader added to wrapperAdapter below.
        itemDecoration.setHeaderCount(1);
        decVideoRv.addItemDecoration(itemDecoration);
        decVideoRv.setLayoutManager(layoutManager);
        wrapperAdapter = new HeaderAndFooterWrapper<>(normalAdapter);
        conMikeHeader = new ConMikeHeader(getActivity());
        wrapperAdapter.addHeaderView(conMikeHeader);
        decVideoRv.setAdapter(wrapperAdapter);

        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real metrics give the full display height, including areas such as system bars.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        LogSdk.d(TAG, "initMainView: outMetrics = " + outMetrics.heightPixels);

        // The height left for the header is the display height minus the top bar and bottom
        // control heights; for example, 2340 minus 150 and 200 leaves 1990.
        float conMikeMaxHeight = outMetrics.heightPixels - getResources().getDimension(R.dimen.meeting_top_height)
                - getResources().getDimension(R.dimen.meeting_bottom_control_height);
        topControl = view.findViewById(R.id.meeting_fra_portrait_normal_top_control);
        bottomControl = view.findViewById(R.id.meeting_fra_portrait_normal_bottom_control);
        // On Android 6.0 and later the top bar is padded by the status bar height, so that height
        // is also taken off the header's space; for example, 1990 minus 80 gives 1910.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusHeight = StatusBarUtils.getStatusBarHeight(getActivity());
            LogSdk.d(TAG, "initMainView: statusBarHeight = " + statusHeight);
            conMikeMaxHeight = conMikeMaxHeight - statusHeight;
            topControl.setPadding(0, statusHeight, 0, 0);
        }

        LogSdk.d(TAG, "initMainView: " + conMikeMaxHeight);
        // The result becomes totalHeight in ConMikeHeader.updateAssistHeight, which derives
        // smallHeight and longHeight from it.
        conMikeHeader.updateAssistHeight((int) conMikeMaxHeight);


    }
}

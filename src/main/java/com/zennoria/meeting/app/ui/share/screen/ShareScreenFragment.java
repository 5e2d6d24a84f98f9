/*
 * Hosts the shared-screen view. newInstance stores the screen model and the orientation in the
 * arguments, and onCreate reads them back. onViewCreated builds a ShareScreenPresenter from the
 * activity's MeetingViewModel and binds it. The presenter exists from onViewCreated until
 * onDestroyView, where it is released.
 */
package com.zennoria.meeting.app.ui.share.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.ShareScreenModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;

public class ShareScreenFragment extends Fragment {

    private boolean isLandscape;
    private ShareScreenPresenter presenter;
    private ShareScreenModel screenModel;

    /**
     * Both values live in plain fields and in the arguments, which onCreate reads back, so a
     * fragment the system recreates carries them too.
     */
    public static ShareScreenFragment newInstance(ShareScreenModel screenModel, boolean isPortrait) {
        ShareScreenFragment fragment = new ShareScreenFragment();
        fragment.screenModel = screenModel;
        // Callers pass portrait, but the fragment keeps the inverse as its landscape flag.
        fragment.isLandscape = !isPortrait;
        Bundle args = new Bundle();
        args.putSerializable("screenModel", screenModel);
        args.putBoolean("isLandscape", fragment.isLandscape);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments even on first creation, so the fields set in newInstance are
        // overwritten with the same values.
        screenModel = (ShareScreenModel) requireArguments().getSerializable("screenModel");
        isLandscape = requireArguments().getBoolean("isLandscape");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_share_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter created in onViewCreated before the base class tears down the
        // view.
        presenter.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is obtained with the hosting activity, not with this fragment.
        MeetingViewModel meetingViewModel = MeetingViewModel.obtain(getActivity());
        presenter = new ShareScreenPresenter(meetingViewModel
                , this, view, isLandscape, screenModel);
        presenter.bindViews();
    }
}

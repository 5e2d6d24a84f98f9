/*
 * Fragment that hosts one ShareFileView. onViewCreated builds the variant with
 * ShareFileView.create, using the activity's MeetingViewModel and this fragment as lifecycle
 * owner, and then calls initContent. onDestroyView releases the view.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;

/**
 * Shows one shared file as swipeable pages. Fields come from newInstance, which also keeps them in
 * the arguments, so a fragment the system recreates reads them back in onCreate.
 */
public class ShareFileFragment extends Fragment {
    private ShareFileView shareFileView;
    private ShareFileModel shareFileModel;
    private int index;
    private boolean isLandscape;

    /**
     * The orientation flag is inverted on the way in: newInstance(model, 3, true) stores
     * isLandscape = false.
     */
    public static ShareFileFragment newInstance(ShareFileModel shareFileModel, int index, boolean isPortrait) {
        ShareFileFragment shareFileFragment = new ShareFileFragment();
        shareFileFragment.shareFileModel = shareFileModel;
        shareFileFragment.index = index;
        shareFileFragment.isLandscape = !isPortrait;
        Bundle args = new Bundle();
        // The model is stored as a Serializable, so the one read back after recreation is a
        // deserialized copy.
        args.putSerializable("shareFileModel", shareFileModel);
        args.putInt("index", index);
        args.putBoolean("isLandscape", shareFileFragment.isLandscape);
        shareFileFragment.setArguments(args);
        return shareFileFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the fields from newInstance with the same values; after the system recreates
        // the fragment, this is the only source for them.
        shareFileModel = (ShareFileModel) requireArguments().getSerializable("shareFileModel");
        index = requireArguments().getInt("index");
        isLandscape = requireArguments().getBoolean("isLandscape");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_share_file, container, false);
    }

    @Override
    public void onDestroyView() {
        // Assumes onViewCreated has run, since shareFileView is assigned only there. Release
        // happens before the superclass tears the view down.
        shareFileView.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself is the lifecycle owner for the observers that the view registers.
        shareFileView = ShareFileView.create(MeetingViewModel.obtain(getActivity()), this, view, isLandscape,
                shareFileModel, index);
        // Must follow create: the subclass constructors inflate the stubs and look up the views
        // that initContent uses.
        shareFileView.initContent();
    }
}

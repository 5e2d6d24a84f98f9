/*
 * Shows the audio meeting screen: a four-column grid of user items between top and bottom control
 * bars. onViewCreated builds the views and adapter first and only then registers observers,
 * because the observers use the adapter, layout manager and control bars. User list state from the
 * MeetingViewModel goes to AudioDiffHelper, whose result comes back through the bridge to refill
 * items and dispatch changes to the adapter. Volume and host events trigger partial rebinds with
 * payloads instead, and onDestroyView releases the helper.
 */
package com.zennoria.meeting.app.ui.main.audio;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kdweibo.android.ui.StatusBarUtils;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingUserManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.adapter.AbsConMikePayloadsAdapter;
import com.zennoria.meeting.app.ui.apply.ApplyDialogFragment;
import com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment;
import com.zennoria.meeting.app.ui.main.audio.data.AudioAdapterModel;
import com.zennoria.meeting.app.ui.main.audio.data.ConMikeAudioItem;
import com.zennoria.meeting.app.ui.widget.MeetingBottomControlLayout;
import com.zennoria.meeting.app.ui.widget.MeetingTopControlLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class AudioNormalFragment extends Fragment {

    private static final String TAG = AudioNormalFragment.class.getSimpleName();
    private GridLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private MeetingTopControlLayout topControl;

    private MeetingBottomControlLayout bottomControl;

    /**
     * The list passed to the adapter's constructor; the bridge replaces its contents with each
     * diff result's models.
     */
    private List<AudioAdapterModel> items = new ArrayList<>();

    private AudioAdapter adapter;

    /**
     * Created once per fragment, while its bridge is set again on every view creation and it is
     * released in onDestroyView.
     */
    private AudioDiffHelper presenter = new AudioDiffHelper();

    private MeetingViewModel viewModel;

    private void initObservers() {

        viewModel = MeetingViewModel.obtain(getActivity());

        // Bound to the view's lifecycle, so a recreated view does not add a second set.
        bottomControl.bindViewModel(viewModel, getViewLifecycleOwner());
        topControl.bindViewModel(viewModel, getViewLifecycleOwner());

        // The top-left text shows the meeting title and the landscape icon is hidden.
        topControl.getTLTextView().setVisibility(View.VISIBLE);
        topControl.getTLTextView().setText(viewModel.getTitle());
        topControl.getIvLand().setVisibility(View.GONE);

        // Each result first replaces items with the new models, then the precomputed diff tells
        // the adapter which rows were inserted, removed, moved or changed.
        presenter.setBridge(new Consumer<AudioDiffHelper.AudioDiffResult>() {
            @Override
            public void accept(AudioDiffHelper.AudioDiffResult audioDiffResult) throws Exception {
                items.clear();
                items.addAll(audioDiffResult.getModels());
                audioDiffResult.getDiffResult().dispatchUpdatesTo(adapter);
            }
        });
        viewModel.getEvents().getStateEvent().observe(getViewLifecycleOwner(), new ThreadMutableLiveData.EntityObserver<MeetingUserManager.MeetingUserLists>() {
            @Override
            protected void onEntityChanged(@NonNull MeetingUserManager.MeetingUserLists userLists) {
                presenter.updateUsers(userLists);
            }
        });

        viewModel.getEvents().getVolumeMap().observe(getViewLifecycleOwner(), new ThreadMutableLiveData.EntityObserver<Map<String, Integer>>() {
            @Override
            protected void onEntityChanged(@NonNull Map<String, Integer> volumes) {

                adapter.updateVolumes(volumes);

                // refresh the visible con-mike items at the head of the list, stopping at the first other item
                if (adapter.getItemCount() > 0) {
                    // Both finders return RecyclerView.NO_POSITION, which is -1, when nothing is
                    // laid out, and the check below skips that case. Example: rows 0 to 7 are
                    // visible, rows 0 to 2 are con-mike and row 3 is a guest, so rows 0, 1 and 2
                    // get a volume payload and the loop stops at 3; if row 0 were a guest, no row
                    // would be notified.
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {
                        while (firstVisibleItemPosition <= lastVisibleItemPosition && firstVisibleItemPosition < adapter.getDataList().size()
                                && adapter.getDataList().get(firstVisibleItemPosition) instanceof ConMikeAudioItem) {
                            adapter.notifyItemChanged(firstVisibleItemPosition, AbsConMikePayloadsAdapter.createPayload("PAYLOAD_VOLUME"));
                            firstVisibleItemPosition++;
                        }
                    }
                }
            }
        });
        // The isHost value is not read; every row is rebound with the host payload whenever the
        // self-host event fires.
        viewModel.getEvents().getSelfHost().observe(getViewLifecycleOwner(), new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onEntityChanged(@NonNull Boolean isHost) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), AbsConMikePayloadsAdapter.createPayload("PAYLOAD_HOST"));
            }
        });

    }

    private void initViews(View rootView) {
        ImageView ivBottomBg = rootView.findViewById(R.id.meeting_fra_portrait_normal_bottom_bg);
        ivBottomBg.setImageResource(R.mipmap.meeting_bg_bottom_audio);

        // The bottom background takes the audio-specific height from resources.
        ViewGroup.LayoutParams layoutParams = ivBottomBg.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.meeting_main_bottom_bg_height_audio);
        ivBottomBg.setLayoutParams(layoutParams);

        recyclerView = rootView.findViewById(R.id.meeting_fra_portrait_normal_rv);
        recyclerView.setPadding(
                (int) getResources().getDimension(R.dimen.meeting_dp_16),
                0,
                (int) getResources().getDimension(R.dimen.meeting_dp_16),
                (int) getResources().getDimension(R.dimen.meeting_audio_bottom_padding)
        );

        layoutManager = new GridLayoutManager(getActivity(), 4);

        adapter = new AudioAdapter(getActivity(), items, new AudioAdapter.AudioAdapterListener() {
            @Override
            public void onApply(MeetingUserStatusModel user) {
                // The apply dialog opens only when the local user is in host mode; otherwise the
                // tap does nothing.
                if (viewModel.getMeeting().isMyHostMode()) {
                    ApplyDialogFragment.create(user)
                            .show(getActivity().getSupportFragmentManager(), ApplyDialogFragment.TAG);
                }
            }

            @Override
            public void onShowAttendees() {
                viewModel.createAttendeeDialog()
                        .show(((FragmentActivity) getContext()).getSupportFragmentManager(), MeetingAttendeeDialogFragment.TAG);

            }

        });
        adapter.attachLayoutManager(layoutManager);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        topControl = rootView.findViewById(R.id.meeting_fra_portrait_normal_top_control);
        bottomControl = rootView.findViewById(R.id.meeting_fra_portrait_normal_bottom_control);
        // On API 23 and above the top bar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
            topControl.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public static AudioNormalFragment newInstance() {
        return new AudioNormalFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_portrait_normal, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view, matching the view-lifecycle observers that feed it.
        presenter.release();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        initViews(view);
        initObservers();
    }
}

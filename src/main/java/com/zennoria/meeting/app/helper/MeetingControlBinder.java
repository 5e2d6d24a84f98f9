/*
 * Wires the meeting's bottom control buttons to a MeetingViewModel in both directions. Clicks call
 * the view model's toggle methods, and observers tied to the lifecycle owner redraw the buttons
 * from the view model's events. The buttons therefore change only when the view model publishes a
 * new state, not directly on click. The speaker button is optional: when btnAudioType is null,
 * neither its click handler nor its speaker-state observer is set up.
 */
package com.zennoria.meeting.app.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.widget.MeetingBottomFunctionView;
import com.zennoria.meeting.app.ui.widget.RectProgressView;

public class MeetingControlBinder {

    public static void bindViewModel(final MeetingViewModel viewModel,
                                     LifecycleOwner owner,
                                     MeetingBottomFunctionView btnAudioType,
                                     final MeetingBottomFunctionView btnCamera,
                                     MeetingBottomFunctionView btnMike,
                                     RectProgressView pvMikeLevel,
                                     View rlMike) {

        // The camera handler goes on the button's inner click view, while the mike handler goes on
        // the whole rlMike container rather than btnMike.
        ViewClickHelper.setOnClick(btnCamera.getClickView(), new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                viewModel.toggleCamera();
            }
        });
        ViewClickHelper.setOnClick(rlMike, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                viewModel.toggleMike();
            }
        });
        viewModel.getEvents().getCameraOn().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isOn) {
                // The activated look follows the camera state published by the view model, so a
                // toggle that fails leaves the button as it was.
                btnCamera.setFunctionActivated(isOn);
            }
        });
        // 0: mike off, 1: mike on, 3: hand raised, other: can raise hand
        viewModel.getEvents().getMikeState().observe(owner, new ThreadMutableLiveData.EntityObserver<Integer>() {
            @Override
            protected void onEntityChanged(@NonNull Integer state) {
                // Only state 1 shows the level meter; every other state calls hide on it before
                // choosing an icon.
                if (state == 1) {
                    btnMike.setImageResource(R.drawable.meeting_bottom_mike_on);
                    pvMikeLevel.setVisibility(View.VISIBLE);
                } else {
                    pvMikeLevel.hide();
                    if (state == 0) {
                        btnMike.setImageResource(R.drawable.meeting_bottom_mike_off);
                    } else {
                        // Example: state 3 shows the raised-hand icon, while 2 or any other value
                        // not listed shows the plain hand icon.
                        btnMike.setImageResource(state == 3 ? R.drawable.meeting_bottom_hand_on : R.drawable.meeting_bottom_hand);
                    }
                }
            }

        });
        viewModel.getEvents().getMikeVolume().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // Volume values go to the level meter with smoothing on, whatever the current mike
                // state.
                pvMikeLevel.setProgressSmooth(value, true);
            }
        });
        // The speaker bindings are skipped entirely for layouts that pass no audio-type button.
        if (btnAudioType != null) {
            ViewClickHelper.setOnClick(btnAudioType.getClickView(), new ViewClickHelper.OnViewClickCallback() {
                @Override
                public void onClick() {
                    viewModel.toggleSpeaker();
                }
            });
            viewModel.getEvents().getSpeakerState().observe(owner, new Observer<Integer>() {
                @Override
                public void onChanged(Integer isOpen) {
                    // Speaker state 0 disables the button; 1 shows it activated, and any other
                    // nonzero value shows it enabled but not activated.
                    if (isOpen == 0) {
                        btnAudioType.setFunctionDisable();
                    } else {
                        btnAudioType.setFunctionActivated(isOpen == 1);
                    }
                }
            });
        }
    }
}

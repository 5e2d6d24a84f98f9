/*
 * The constructor only inflates the bar into this layout and finds the five buttons; nothing
 * reacts until bindViewModel is called with a view model and a lifecycle owner. Binding hides the
 * camera button for audio meetings. It hands speaker, camera and mic, with the mic's progress view
 * and action area, to MeetingControlBinder, and wires attendees and share to the view model. The
 * attendee click casts the view's context to FragmentActivity, so the layout must be inflated with
 * an activity context.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingControlBinder;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment;

/**
 * Bottom bar of the audio and video screens: speaker, mic, camera (not in audio meetings),
 * attendees and share.
 */
public class MeetingBottomControlLayout extends LinearLayout {
    private final MeetingBottomFunctionView speakerView;
    private final MeetingBottomFunctionView mikeView;
    private final MeetingBottomFunctionView cameraView;
    private final MeetingBottomFunctionView attendeeView;
    private final MeetingBottomFunctionView shareView;

    public MeetingBottomControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children directly under this
        // LinearLayout.
        inflate(context, R.layout.meeting_ly_bottom_control, this);
        speakerView = findViewById(R.id.meeting_bottom_control_speaker);
        mikeView = findViewById(R.id.meeting_bottom_control_mike);
        cameraView = findViewById(R.id.meeting_bottom_control_camera);
        attendeeView = findViewById(R.id.meeting_bottom_control_attendee);
        shareView = findViewById(R.id.meeting_bottom_control_share);
    }

    public void bindViewModel(final MeetingViewModel viewModel, LifecycleOwner owner) {
        // GONE rather than INVISIBLE, so the hidden camera button leaves no empty slot in the bar.
        cameraView.setVisibility(viewModel.isAudioMeeting() ? View.GONE : View.VISIBLE);
        MeetingControlBinder.bindViewModel(viewModel, owner, speakerView, cameraView, mikeView,
                mikeView.getRectProgressView(), mikeView.getLyAction());
        ViewClickHelper.setOnClick(attendeeView, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                viewModel.createAttendeeDialog().show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                        MeetingAttendeeDialogFragment.TAG);
            }
        });
        ViewClickHelper.setOnClick(shareView, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // Share opens the view model's menu; this bar does not start sharing itself.
                viewModel.showMenu();
            }
        });
    }
}

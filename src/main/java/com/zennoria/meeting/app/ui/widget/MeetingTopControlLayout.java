/*
 * Inflates the top bar layout and exposes the title and landscape views for callers to fill.
 * bindViewModel sends minimise taps and leave taps to the view model. It also keeps the time text
 * in step with the events' record time for as long as the owner's lifecycle allows LiveData
 * updates. Minimise casts the view's context, so the bar must sit in a FragmentActivity.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.MeetingViewModel;

/**
 * Top bar of the meeting screens: minimise, the title with the meeting's running time, the
 * landscape flip and leave.
 */
public class MeetingTopControlLayout extends FrameLayout {
    private final TextView tlTextView;
    private final TextView timeView;
    private final View ivLand;
    private final View minimizeView;
    private final View exitView;

    public MeetingTopControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.meeting_ly_top_control, this);
        tlTextView = findViewById(R.id.meeting_top_control_title);
        timeView = findViewById(R.id.meeting_top_control_time);
        ivLand = findViewById(R.id.meeting_top_control_land);
        minimizeView = findViewById(R.id.meeting_top_control_minimize);
        exitView = findViewById(R.id.meeting_top_control_exit);
    }

    public TextView getTLTextView() {
        return tlTextView;
    }

    public View getIvLand() {
        return ivLand;
    }

    /**
     * Minimise keeps the meeting running in the background, leave asks to leave or end it.
     */
    public void bindViewModel(final MeetingViewModel viewModel, LifecycleOwner owner) {
        ViewClickHelper.setOnClick(minimizeView, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // The cast needs the view's context to be a FragmentActivity; any other context
                // throws ClassCastException on the tap.
                viewModel.showAlertIfNeeded((FragmentActivity) getContext());
            }
        });
        ViewClickHelper.setOnClick(exitView, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                viewModel.updateMeetingMenu();
            }
        });
        // The observer is tied to the owner: updates arrive only while it is started, and the
        // observer is dropped when it is destroyed.
        viewModel.getEvents().getRecordTime().observe(owner, new Observer<String>() {
            @Override
            public void onChanged(String time) {
                timeView.setText(time);
            }
        });
    }

    /**
     * Live meetings show no running time.
     */
    public void setLiveStyle() {
        // Only the time view is hidden; an observer set by bindViewModel still writes its text.
        timeView.setVisibility(GONE);
    }
}

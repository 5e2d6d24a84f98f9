/*
 * Subclasses pass in an inflated root and work on it through findViewById, setTitle and
 * setActionsEnabled. The constructor looks up the bar views at once, so the root must already
 * contain them. onContentClick flips controlsVisible, animates the bar and then reports the new
 * state through onVisibilityChanged. The flip button builds a ShareItem from createShareItem and
 * posts it to the view model's info item event. release cancels any bar animation still running.
 */
package com.zennoria.meeting.app.ui.share.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.info.ShareItem;

/**
 * Controls over a shared file or screen: a top bar with the title, the orientation flip and the
 * stop button (shown while actions are enabled). A tap on the content shows or hides the bar.
 */
public abstract class BaseShareView {
    protected final MeetingViewModel viewModel;
    protected final LifecycleOwner owner;
    protected final boolean isLandscape;
    private final View rootView;
    private final View controlView;
    private final TextView titleView;
    private final View stopView;
    /**
     * Starts true, matching a bar that is visible when the view is created.
     */
    private boolean controlsVisible = true;

    public BaseShareView(MeetingViewModel viewModel, LifecycleOwner owner, View rootView, boolean isLandscape) {
        this.viewModel = viewModel;
        this.owner = owner;
        this.rootView = rootView;
        this.isLandscape = isLandscape;
        controlView = findViewById(R.id.meeting_share_control);
        titleView = findViewById(R.id.meeting_share_control_title);
        stopView = findViewById(R.id.meeting_share_control_stop);
        ViewClickHelper.setOnClick(stopView, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                onShareStopped();
            }
        });
        ViewClickHelper.setOnClick(findViewById(R.id.meeting_share_control_land), new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // The item in the other orientation, at the page shown now.
                ShareItem item = createShareItem();
                viewModel.getEvents().getInfoItem().setValue(item.copyFlipped().setIndex(item.getIndex()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    protected Context getContext() {
        return rootView.getContext();
    }

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    protected void setActionsEnabled(boolean enabled) {
        stopView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the controls are showing.
     */
    protected boolean isControlsVisible() {
        return controlsVisible;
    }

    protected void onContentClick() {
        controlsVisible = !controlsVisible;
        // Hiding fades the bar and slides it up by its own height; showing returns it to offset 0
        // and full alpha. If the bar has not been laid out yet, its height is 0 and it only fades.
        controlView.animate().alpha(controlsVisible ? 1f : 0f)
                .translationY(controlsVisible ? 0 : -controlView.getHeight()).start();
        // Subclasses hear the new state as soon as the animation starts, not when it ends.
        onVisibilityChanged(controlsVisible);
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * The stop button calls this; it does nothing unless a subclass overrides it.
     */
    public void onShareStopped() {
    }

    public void release() {
        // Only the bar animation is stopped; click handlers and views stay as they are.
        controlView.animate().cancel();
    }

    /**
     * The item this view shows, in its orientation and at its page.
     */
    public abstract ShareItem createShareItem();
}

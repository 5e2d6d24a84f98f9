/*
 * Lazily adds one full-size child FrameLayout and returns that same child on every later call.
 * close removes it, so the next getRenderView builds a fresh one.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Holds the view a video stream is rendered into (the engine draws into it). The view is made on
 * first use and removed by close.
 */
public class VideoViewContainer extends FrameLayout {
    private FrameLayout renderView;

    public VideoViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param mediaOverlay whether the video sits over another video (small tiles over a full-screen
     *                     stream): drawn above it, so it is raised
     */
    public View getRenderView(boolean mediaOverlay) {
        // mediaOverlay only takes effect when the child is created; later calls return the
        // existing view with the elevation it got first.
        if (renderView == null) {
            renderView = new FrameLayout(getContext());
            renderView.setElevation(mediaOverlay ? 1 : 0);
            addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return renderView;
    }

    public void close() {
        if (renderView != null) {
            // Clearing the field after removal lets close run more than once and lets a later
            // getRenderView build a new view.
            removeView(renderView);
            renderView = null;
        }
    }
}

package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Holds the surface a video stream is rendered into. The surface is made on first use and
 * removed by close.
 */
public class VideoViewContainer extends FrameLayout {
    private SurfaceView renderView;

    public VideoViewContainer(Context context) {
        this(context, null);
    }

    public VideoViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param mediaOverlay whether the surface sits over another video surface (small tiles over a
     *                     full-screen stream)
     */
    public View getRenderView(boolean mediaOverlay) {
        if (renderView == null) {
            renderView = new SurfaceView(getContext());
            renderView.setZOrderMediaOverlay(mediaOverlay);
            addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return renderView;
    }

    public void close() {
        if (renderView != null) {
            removeView(renderView);
            renderView = null;
        }
    }
}

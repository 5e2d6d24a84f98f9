/*
 * Drives a horizontal progress bar from the WebControl's progress events and recolours its fill.
 * attachProgressBar stores the bar and only then registers the listener, so progress events never
 * reach a null bar. setTitleProgressColor returns without effect until a bar has been attached.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.hszy.yzj.R;
import com.galvonex.utils.ColorUtils;
import com.galvonex.web.view.ProgressListener;
import com.galvonex.web.view.WebControl;

public class ProgressBarController {

    private Activity activity;
    private WebControl webControl;
    private ProgressBar progressBar;

    public ProgressBarController(Activity activity, WebControl webControl) {
        this.activity = activity;
        this.webControl = webControl;
    }

    /**
     * Called only from attachProgressBar, after the field is set; attaching twice registers a new
     * listener for the new bar.
     */
    private void init() {
        webControl.setProgressListener(new ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Values 0 to 99 show the bar and set its progress; 100 or any out-of-range value
                // hides it. For example, a page that finishes loading reports 100 and the bar
                // disappears.
                if (progress >= 0 && progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setTitleProgressColor(String color) {
        if (progressBar == null) {
            return;
        }

        // The theme_fc18 colour resource is passed to ColorUtils.parseColor as the fallback value.
        int colorInt = ColorUtils.parseColor(color, activity.getResources().getColor(R.color.theme_fc18));
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        // The bar's progress drawable must be a LayerDrawable with at least three layers; the
        // layer at index 2 is the one that gets replaced.
        int id = layerDrawable.getId(2);

        Drawable progressDrawable = new ColorDrawable(colorInt);
        // Clipping from the left, horizontally, lets the bar's level reveal the solid colour in
        // proportion to the progress.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        layerDrawable.setDrawableByLayerId(id, clipDrawable);
    }

    public void attachProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        init();
    }
}

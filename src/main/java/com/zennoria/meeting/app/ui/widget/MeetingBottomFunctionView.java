/*
 * Builds a vertical function button from an inflated layout and fills the icon and label from the
 * mbf_icon and mbf_text XML attributes. Callers reach the action area, the level meter and the dot
 * through getters. They drive the spinner and the on/off look through setters.
 * setFunctionActivated and setFunctionDisable both go through the overridden setEnabled, so the
 * button's enabled state, the action area's enabled state and the dimmed look always change
 * together.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.zennoria.meeting.app.R;

/**
 * A function button of the meeting bars: an icon (the action area, with the mic level meter, a
 * loading spinner and a red dot over it) and a label. The icon's activated state shows an on/off
 * function.
 */
public class MeetingBottomFunctionView extends LinearLayout {
    private final View lyAction;
    private final ImageView iconView;
    private final ImageView spinnerView;
    private final RectProgressView rectProgressView;
    private final View pointView;
    private final TextView textView;

    public MeetingBottomFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.meeting_ly_function_view, this);
        lyAction = findViewById(R.id.meeting_function_action);
        iconView = findViewById(R.id.meeting_function_icon);
        spinnerView = findViewById(R.id.meeting_function_spinner);
        rectProgressView = findViewById(R.id.meeting_function_progress);
        pointView = findViewById(R.id.meeting_function_point);
        textView = findViewById(R.id.meeting_function_text);
        // The styled attributes are read only after inflation because the icon and text views must
        // already exist; the array is recycled once both values are taken.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MeetingBottomFunctionView);
        iconView.setImageDrawable(array.getDrawable(R.styleable.MeetingBottomFunctionView_mbf_icon));
        textView.setText(array.getString(R.styleable.MeetingBottomFunctionView_mbf_text));
        array.recycle();
    }

    public View getLyAction() {
        return lyAction;
    }

    /**
     * The view that takes the function's clicks.
     */
    public View getClickView() {
        return lyAction;
    }

    public RectProgressView getRectProgressView() {
        return rectProgressView;
    }

    public View getPointView() {
        return pointView;
    }

    public void setImageResource(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    /**
     * Any call re-enables the whole button before setting the icon state; a null activated counts
     * as off, so the icon shows its off look.
     */
    public void setFunctionActivated(Boolean activated) {
        setEnabled(true);
        iconView.setActivated(activated != null && activated);
    }

    public void setFunctionDisable() {
        setEnabled(false);
    }

    /**
     * Keeps the action area, the view that takes clicks, in step with the button and dims the
     * whole button to half alpha while it is disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        lyAction.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Shows the loading spinner turned to the angle (0 to 359); -1 hides it.
     */
    public void setSpinAngle(Integer angle) {
        // Null or any negative angle hides the spinner; for example 90 shows it turned a quarter
        // turn and -1 hides it.
        if (angle == null || angle < 0) {
            spinnerView.setVisibility(GONE);
        } else {
            spinnerView.setVisibility(VISIBLE);
            spinnerView.setRotation(angle);
        }
    }

    /**
     * Same as setSpinAngle; returns whether the spinner is showing.
     */
    public boolean checkSpinAngle(Integer angle) {
        setSpinAngle(angle);
        return spinnerView.getVisibility() == VISIBLE;
    }
}

/*
 * Draws a bar whose height follows a level from 0 to 100, either jumping to a new level or
 * animating to it. setProgressSmooth and hide both cancel any running animation first, so only one
 * animator ever writes progress. onDraw turns progress into the filled share of the view's height.
 */
package com.zennoria.meeting.app.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zennoria.meeting.app.R;

/**
 * Mic level meter: a bar filled from the bottom in proportion to the level (0 to 100).
 */
public class RectProgressView extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private ValueAnimator animator;

    public RectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.meeting_volume));
    }

    /**
     * Moves the bar to the level, over 100 ms when smooth.
     */
    public void setProgressSmooth(int level, boolean smooth) {
        // Clamps the level into 0 to 100: 150 becomes 100 and -5 becomes 0.
        float target = Math.max(0, Math.min(MAX, level));
        if (animator != null) animator.cancel();
        if (!smooth) {
            progress = target;
            invalidate();
            return;
        }
        // Starts from the current progress, which may be mid-animation, so a new level carries on
        // from where the bar is instead of jumping back.
        animator = ValueAnimator.ofFloat(progress, target).setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    /**
     * Empties the bar and hides it.
     */
    public void hide() {
        if (animator != null) animator.cancel();
        progress = 0;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top edge of the fill: with a height of 200 and progress 25, top is 200 × 0.75 = 150, so
        // the bottom 50 pixels are filled.
        float top = getHeight() * (1 - progress / MAX);
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}

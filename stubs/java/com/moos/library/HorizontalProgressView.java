/*
 * Stand-in for Material-ProgressView's HorizontalProgressView (not served here): a bar that runs
 * from the start to the end progress over the duration, over a grey track when that is enabled.
 */
package com.moos.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * startProgressAnimation animates from start to end progress over the duration, redrawing each
 * frame; onDraw fills a blue bar from the left, so progress 40 on a 200 px view fills 80 px.
 */
public class HorizontalProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startProgress, endProgress = 100, progress;
    private int duration = 1000;
    private boolean trackEnabled;

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
        progress = startProgress;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public void setProgressDuration(int duration) {
        this.duration = duration;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public float getProgress() {
        return progress;
    }

    public void startProgressAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(startProgress, endProgress);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        if (trackEnabled) {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, 0, getWidth(), height, paint);
        }
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawRect(0, 0, getWidth() * progress / 100f, height, paint);
    }
}

/*
 * Passes every touch on the text view to the ScaleGestureDetector; its onScale callback multiplies
 * the running scale, applies it to the view and calls record. With next set to null, ScreenCheck's
 * dialog offers Back instead of a further check.
 */
package com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

/**
 * Pinch zoom check, the last of the screen checks: passes when a pinch zooms the text; fails when
 * the time of TouchTest runs out first.
 */
public class PitchZoom extends ScreenCheck {
    private float scale = 1f;

    public PitchZoom() {
        super("Pinch Zoom", "pinch zoom", null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView zoomArea = new TextView(this);
        zoomArea.setGravity(Gravity.CENTER);
        zoomArea.setText("Pinch with two fingers to zoom");
        final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply, so 1.2 then 0.9 give 1.08; a factor of exactly 1 leaves scale
                // at 1 and records nothing.
                scale *= detector.getScaleFactor();
                zoomArea.setScaleX(scale);
                zoomArea.setScaleY(scale);
                if (scale != 1f) {
                    // Called on every further scale step, but record acts only the first time.
                    record(true);
                }
                return true;
            }
        });
        zoomArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        fullScreen();
        setContentView(zoomArea);
        startCountDown();
    }
}

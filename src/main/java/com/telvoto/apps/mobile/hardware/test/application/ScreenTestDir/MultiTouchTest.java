package com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Multi touch check: passes when two or more fingers touch the screen at once; fails when the time
 * of TouchTest runs out first.
 */
public class MultiTouchTest extends ScreenCheck {

    public MultiTouchTest() {
        super("Multi Touch", "multi touch", "Display", DisplayTest.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView touchArea = new TextView(this);
        touchArea.setGravity(Gravity.CENTER);
        touchArea.setText("Touch the screen with two fingers at once");
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() >= 2) {
                    record(true);
                }
                return true;
            }
        });
        fullScreen();
        setContentView(touchArea);
        startCountDown();
    }
}

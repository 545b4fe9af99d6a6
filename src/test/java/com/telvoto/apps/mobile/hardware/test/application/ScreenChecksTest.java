/*
 * Robolectric tests for the screen checks: the touch grid, multi-touch, display colours and pinch
 * zoom, plus the Screen group page. Each check's view is the first child of the content frame and
 * receives synthetic MotionEvents or clicks. Today's row is then read as 0 (undecided), 1 (passed)
 * or 2 (failed). The timed checks fail once the main looper advances 31 seconds without the
 * required input. A check that passes starts the next one: touch, multi-touch, display, pinch
 * zoom.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telvoto.apps.mobile.hardware.test.application.Activity.ScreenTest;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.DisplayTest;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.MultiTouchTest;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.PitchZoom;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.TouchTest;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenChecksTest {

    /**
     * Records consent and creates today's Screen rows before each test; the assertions expect them
     * to start at 0.
     */
    @Before
    public void addTodaysRows() {
        TestDevice.consentChosen();
        TestDatabase.addToday("Screen", "Touch", "Multi Touch", "Display", "Pinch Zoom");
    }

    /**
     * The view the activity set as its content, which is where the touch handling lives.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Draws the view as the screen would, which is where the touch grid starts its countdown. */
    private static void draw(View view) {
        // The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Puts two pointers on y = 200, spread either side of x = 150: a spread of 50 places them at
     * 100 and 200, 100 apart.
     */
    private static MotionEvent twoPointers(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 150 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchPassesOnAFullGridFailsOnTimeAndBackReturnsLoad() {
        TouchTest touch = Robolectric.setupActivity(TouchTest.class);
        View grid = content(touch);
        draw(grid);
        // Moves through the centre of every cell in a 12 by 16 grid. The cell size uses integer
        // division, so a 480-pixel width gives 40-pixel cells and centres at 20, 60, ..., 460.
        for (int column = 0; column < 12; column++) {
            for (int row = 0; row < 16; row++) {
                float x = (column + 0.5f) * (grid.getWidth() / 12);
                float y = (row + 0.5f) * (grid.getHeight() / 16);
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // A second draw follows the 192 moves before the status is read.
        draw(grid);
        assertEquals(1, TestDatabase.status("Touch"));
        assertEquals(MultiTouchTest.class.getName(), TestDevice.nextStarted(touch));

        TouchTest late = Robolectric.setupActivity(TouchTest.class);
        draw(content(late));
        // Without touches, 31 seconds after the first draw the check stores 2.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Touch"));

        // Starting from 0, pressing back returns result code 1 with LOAD set to "load" and also
        // stores 2.
        TestDatabase.store(0, "Touch");
        TouchTest left = Robolectric.setupActivity(TouchTest.class);
        draw(content(left));
        left.onBackPressed();
        assertEquals(1, shadowOf(left).getResultCode());
        assertEquals("load", shadowOf(left).getResultIntent().getStringExtra("LOAD"));
        assertEquals(2, TestDatabase.status("Touch"));
    }

    @Test
    public void multiTouchPassesOnTwoFingersAndFailsOnTime() {
        MultiTouchTest multiTouch = Robolectric.setupActivity(MultiTouchTest.class);
        // One finger down is not enough to pass.
        content(multiTouch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(0, TestDatabase.status("Multi Touch"));
        // Pointer index 1 is packed into the action, so this is the second finger going down,
        // which passes and opens DisplayTest.
        content(multiTouch).dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        assertEquals(1, TestDatabase.status("Multi Touch"));
        assertEquals(DisplayTest.class.getName(), TestDevice.nextStarted(multiTouch));

        Robolectric.setupActivity(MultiTouchTest.class);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Multi Touch"));
    }

    @Test
    public void displayAsksAfterTheLastColourAndStoresTheAnswer() {
        DisplayTest display = Robolectric.setupActivity(DisplayTest.class);
        // Four taps step through colours without a question; the dialog only appears on the fifth
        // tap.
        for (int tap = 0; tap < 4; tap++) {
            content(display).performClick();
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
        content(display).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer stores 1 once the looper runs the click.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestDatabase.status("Display"));

        DisplayTest again = Robolectric.setupActivity(DisplayTest.class);
        for (int tap = 0; tap < 5; tap++) {
            content(again).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TestDatabase.status("Display"));
        assertEquals(PitchZoom.class.getName(), TestDevice.nextStarted(again));
    }

    @Test
    public void pinchZoomPassesWhenTwoFingersMoveApartAndFailsOnTime() {
        PitchZoom pinch = Robolectric.setupActivity(PitchZoom.class);
        View area = content(pinch);
        // One finger goes down, then a second at a spread of 50. Five moves widen the spread from
        // 70 to 150, so the fingers go from 140 to 300 pixels apart.
        area.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 200, 0));
        area.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        for (int step = 1; step <= 5; step++) {
            area.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE, 50 + step * 20));
        }
        assertEquals(1, TestDatabase.status("Pinch Zoom"));
        // Passing the last screen check shows a dialog whose nextTest button reads "Back" and
        // finishes with result code 1.
        assertEquals("Back", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nextTest)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.nextTest).performClick();
        assertEquals(1, shadowOf(pinch).getResultCode());

        Robolectric.setupActivity(PitchZoom.class);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Pinch Zoom"));
    }


    @Test
    public void groupScreenShowsStoredStatusesAndRefreshesOnReturn() {
        // One passed and one failed row are seeded, and multi-touch stays at 0, so all three icons
        // appear.
        TestDatabase.store(1, "Touch");
        TestDatabase.store(2, "Display");
        ScreenTest screen = Robolectric.setupActivity(ScreenTest.class);
        assertEquals(R.drawable.ic_checked, TestDevice.icon(screen, R.id.touchStatus));
        assertEquals(R.drawable.ic_clock, TestDevice.icon(screen, R.id.multiTouchStatus));
        assertEquals(R.drawable.ic_cancel, TestDevice.icon(screen, R.id.displayStatus));

        screen.findViewById(R.id.btnPinch).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PitchZoom.class.getName(), opened.getComponent().getClassName());
        // The row is stored before the LOAD result arrives, so the refresh that result triggers
        // shows the checked icon.
        TestDatabase.store(1, "Pinch Zoom");
        shadowOf(screen).receiveResult(opened, 1, new Intent().putExtra("LOAD", "load"));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(screen, R.id.pinchZoomStatus));
    }
}

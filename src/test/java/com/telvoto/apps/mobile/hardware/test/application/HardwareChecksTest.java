/*
 * Robolectric tests for the hardware check screens. Each test starts a check activity and drives
 * it with fake sensor readings, battery broadcasts, clicks, key events or fingerprint results. It
 * then reads back the status the screen stored in today's row. The group screen test maps these
 * statuses to icons: 0 is undecided (clock), 1 passed (checked) and 2 failed (cancel). A passed
 * check starts the next one in turn: light sensor, charger, vibration, hardware button, proximity.
 * Blocks within a test share one row, so their order matters, and a later block only sees a fresh
 * row after store(0, ...).
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.telvoto.apps.mobile.hardware.test.application.Activity.HardwareTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.ChargerTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.FingerprintTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.HardwareButtonTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.LightSensorTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.ProximityTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.VibrationTest;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HardwareChecksTest {

    /**
     * Runs before every test, so each test starts with today's Hardware rows in place, and the
     * first assertions expect them at 0.
     */
    @Before
    public void addTodaysRows() {
        // Records the consent choice before any activity is created, so the check screens can open
        // directly.
        TestDevice.consentChosen();
        TestDatabase.addToday("Hardware", "Light sensor", "Charger", "Vibration", "Proximity", "Hardware Button", "Fingerprint");
    }

    @Test
    public void lightSensorPassesOnAReadingUnderFive() {
        TestDevice.addSensor(Sensor.TYPE_LIGHT);
        // The activity is created and destroyed before any reading arrives. The 4.9 reading that
        // follows must leave the row at 0, which shows that destroying the screen stops it
        // reacting to the sensor.
        Robolectric.buildActivity(LightSensorTest.class).setup().destroy();
        TestDevice.sense(Sensor.TYPE_LIGHT, 4.9f, 0, 0);
        assertEquals(0, TestDatabase.status("Light sensor"));

        // On a live screen, 120 is not under five and leaves the row undecided, while 4.9 passes
        // and hands over to ChargerTest.
        LightSensorTest test = Robolectric.setupActivity(LightSensorTest.class);
        TestDevice.sense(Sensor.TYPE_LIGHT, 120f, 0, 0);
        assertEquals(0, TestDatabase.status("Light sensor"));
        TestDevice.sense(Sensor.TYPE_LIGHT, 4.9f, 0, 0);
        assertEquals(1, TestDatabase.status("Light sensor"));
        assertEquals(ChargerTest.class.getName(), TestDevice.nextStarted(test));
    }

    /**
     * Builds the battery-changed intent the charger screen listens for; a plugged value of 0 means
     * no power source, following BatteryManager.
     */
    private static Intent battery(int plugged, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health);
    }

    @Test
    public void chargerPassesWhilePluggedInAndFailsUnplugged() {
        // Two clicks on speak and then back, followed by three seconds of looper time, must store
        // nothing: leaving drops whatever the clicks scheduled.
        ChargerTest left = Robolectric.setupActivity(ChargerTest.class);
        left.findViewById(R.id.speak).performClick();
        left.findViewById(R.id.speak).performClick();
        left.onBackPressed();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, TestDatabase.status("Charger"));

        ChargerTest charger = Robolectric.setupActivity(ChargerTest.class);
        // The broadcast is delivered on the main looper, so idle() must run before the click for
        // the screen to know it is plugged in; the three-second idle then lets the delayed verdict
        // run.
        charger.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(Looper.getMainLooper()).idle();
        charger.findViewById(R.id.speak).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, TestDatabase.status("Charger"));
        assertEquals("Battery health is Good", ((TextView) charger.findViewById(R.id.txtBatteryHealth)).getText().toString());
        assertEquals(VibrationTest.class.getName(), TestDevice.nextStarted(charger));

        ChargerTest unplugged = Robolectric.setupActivity(ChargerTest.class);
        // The same row now goes from 1 to 2 because the plug extra is 0.
        unplugged.sendBroadcast(battery(0, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(Looper.getMainLooper()).idle();
        unplugged.findViewById(R.id.speak).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Charger"));
    }

    /**
     * Reads the private randomVibration field, the pulse count the screen picked, so the test can
     * type either the right or the wrong answer.
     */
    private static int pulses(VibrationTest test) throws ReflectiveOperationException {
        java.lang.reflect.Field count = VibrationTest.class.getDeclaredField("randomVibration");
        count.setAccessible(true);
        return count.getInt(test);
    }

    /**
     * Types the answer into edNumber and submits it with btnSpeakTest.
     */
    private static void answer(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edNumber)).setText(text);
        activity.findViewById(R.id.btnSpeakTest).performClick();
    }

    @Test
    public void vibrationStoresWhetherThePulseCountWasTypedBack() throws Exception {
        VibrationTest vibration = Robolectric.setupActivity(VibrationTest.class);
        // Submitting an empty field only sets the "Enter Number" error and stores nothing.
        vibration.findViewById(R.id.btnSpeakTest).performClick();
        assertEquals("Enter Number", ((TextInputLayout) vibration.findViewById(R.id.number_text_input)).getError());

        // Starting the vibration reveals checkLayout, where the count is typed.
        vibration.findViewById(R.id.speak).performClick();
        assertEquals(View.VISIBLE, vibration.findViewById(R.id.checkLayout).getVisibility());
        answer(vibration, String.valueOf(pulses(vibration)));
        assertEquals(1, TestDatabase.status("Vibration"));
        assertEquals(HardwareButtonTest.class.getName(), TestDevice.nextStarted(vibration));

        // After a pause and resume cycle, the ad banner holds one child, so resuming does not add
        // a second banner.
        VibrationTest again = Robolectric.buildActivity(VibrationTest.class).setup().pause().resume().get();
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.ad_banner_layout)).getChildCount());
        again.findViewById(R.id.speak).performClick();
        // The typed number never equals the count: 3 becomes 4, and 5 becomes 4. The check
        // therefore stores 2.
        answer(again, String.valueOf(pulses(again) == 5 ? 4 : pulses(again) + 1));
        assertEquals(2, TestDatabase.status("Vibration"));
    }

    @Test
    public void proximityPassesOnANearReadingAndFailsAfterTenSeconds() {
        // The screen is set up, left with back and destroyed, and then a near reading of 0 must
        // not pass it.
        TestDevice.addSensor(Sensor.TYPE_PROXIMITY);
        ActivityController<ProximityTest> left = Robolectric.buildActivity(ProximityTest.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        TestDevice.sense(Sensor.TYPE_PROXIMITY, 0f, 0, 0);
        assertEquals(0, TestDatabase.status("Proximity"));

        Robolectric.setupActivity(ProximityTest.class);
        // 5 is a far reading and leaves the row at 0; the near reading of 0 passes.
        TestDevice.sense(Sensor.TYPE_PROXIMITY, 5f, 0, 0);
        assertEquals(0, TestDatabase.status("Proximity"));
        TestDevice.sense(Sensor.TYPE_PROXIMITY, 0f, 0, 0);
        assertEquals(1, TestDatabase.status("Proximity"));

        // Resets the row so the timeout starts from undecided; ten seconds with no near reading
        // then store 2.
        TestDatabase.store(0, "Proximity");
        Robolectric.setupActivity(ProximityTest.class);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Proximity"));
    }

    /**
     * Sends a down and then an up event, as a real key press would.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void hardwareButtonPassesOnBothVolumeKeysAndFailsOnOneAfterTenSeconds() {
        HardwareButtonTest buttons = Robolectric.setupActivity(HardwareButtonTest.class);
        // One volume key alone leaves the row at 0; both keys are needed to pass.
        press(buttons, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, TestDatabase.status("Hardware Button"));
        press(buttons, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, TestDatabase.status("Hardware Button"));
        assertEquals(ProximityTest.class.getName(), TestDevice.nextStarted(buttons));

        HardwareButtonTest slow = Robolectric.setupActivity(HardwareButtonTest.class);
        // Only volume down is pressed, so after ten seconds the check fails.
        press(slow, KeyEvent.KEYCODE_VOLUME_DOWN);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Hardware Button"));

        HardwareButtonTest left = Robolectric.setupActivity(HardwareButtonTest.class);
        // btnBack finishes with result code 1 and LOAD set to "load", the result the group screen
        // reacts to further down.
        left.findViewById(R.id.btnBack).performClick();
        assertEquals(1, shadowOf(left).getResultCode());
        assertEquals("load", shadowOf(left).getResultIntent().getStringExtra("LOAD"));
    }

    /**
     * Robolectric's fingerprint manager shadow, used to fake hardware, enrolled fingerprints and
     * the authentication outcome.
     */
    private static ShadowFingerprintManager fingerprintShadow() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    @Test
    public void fingerprintStoresWhetherTheFingerWasRecognised() {
        // The permission, detected hardware and one enrolled fingerprint are all set before
        // FingerprintTest starts, since it authenticates on setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprintShadow().setIsHardwareDetected(true);
        fingerprintShadow().setDefaultFingerprints(1);
        Robolectric.setupActivity(FingerprintTest.class);
        fingerprintShadow().authenticationSucceeds();
        assertEquals(1, TestDatabase.status("Fingerprint"));

        // A failed scan stores 2 and shows a dialog whose nextTest button finishes with result
        // code 1.
        ActivityController<FingerprintTest> controller = Robolectric.buildActivity(FingerprintTest.class).setup();
        fingerprintShadow().authenticationFails();
        assertEquals(2, TestDatabase.status("Fingerprint"));
        ShadowDialog.getLatestDialog().findViewById(R.id.nextTest).performClick();
        assertEquals(1, shadowOf(controller.get()).getResultCode());
        controller.pause().stop().destroy();
        // After the screen is destroyed, the shadow throws IllegalStateException, as it does when
        // no authentication is pending. This shows that destroying the screen cancelled its
        // request.
        assertThrows(IllegalStateException.class, () -> fingerprintShadow().authenticationSucceeds());
    }


    @Test
    public void groupScreenShowsStatusesHidesFingerprintWithoutSensorAndRefreshes() {
        // Seeds one passed and one failed row so all three icons are covered; the light sensor row
        // stays at 0.
        TestDatabase.store(1, "Charger");
        TestDatabase.store(2, "Proximity");
        HardwareTest group = Robolectric.setupActivity(HardwareTest.class);
        assertEquals(R.drawable.ic_checked, TestDevice.icon(group, R.id.chargeStatus));
        assertEquals(R.drawable.ic_cancel, TestDevice.icon(group, R.id.proximityStatus));
        assertEquals(R.drawable.ic_clock, TestDevice.icon(group, R.id.lightStatus));
        // By default the shadow reports no fingerprint hardware, so the fingerprint button is
        // hidden.
        assertEquals(View.GONE, group.findViewById(R.id.btnFingerPrint).getVisibility());

        group.findViewById(R.id.btnHardwareButton).performClick();
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals(HardwareButtonTest.class.getName(), opened.getComponent().getClassName());
        // The row is updated before the result is delivered, so the refresh that the LOAD result
        // triggers reads the new status.
        TestDatabase.store(1, "Hardware Button");
        shadowOf(group).receiveResult(opened, 1, new Intent().putExtra("LOAD", "load"));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(group, R.id.hardwareStatus));

        // With hardware and an enrolled fingerprint, a newly created group screen shows the
        // button.
        fingerprintShadow().setIsHardwareDetected(true);
        fingerprintShadow().setDefaultFingerprints(1);
        assertEquals(View.VISIBLE, Robolectric.setupActivity(HardwareTest.class).findViewById(R.id.btnFingerPrint).getVisibility());
    }
}

/*
 * Robolectric tests for the quick test, which runs the sound, motion, connectivity, vibration and
 * light checks one after another in a single screen. The file also covers the hardware details,
 * battery info and required permission screens. setUpDevice creates today's rows for every group,
 * adds fake sensors and a speech recognizer, and turns on GPS location. The quick test moves
 * between steps on main-looper timers. The first test therefore alternates actions with idle()
 * calls in the order the steps run: idling too little leaves a step pending, and acting early
 * writes into a field that is not yet in use.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvoto.apps.mobile.hardware.test.application.Activity.BatteryInfoDisplay;
import com.telvoto.apps.mobile.hardware.test.application.Activity.HardwareDetails;
import com.telvoto.apps.mobile.hardware.test.application.Activity.QuickText;
import com.telvoto.apps.mobile.hardware.test.application.Activity.RequiredPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickTestAndInfoTest {
    /**
     * The motion sensor types and the light sensor that setUpDevice adds, so each quick-test step
     * finds its sensor.
     */
    private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT};

    /**
     * The Robolectric application, used for system services and the sticky battery broadcast.
     */
    private Context app;

    @Before
    public void setUpDevice() {
        TestDevice.consentChosen();
        app = RuntimeEnvironment.getApplication();
        TestDatabase.addToday("Sound", "Speaker", "Earpiece", "Microphone", "Headphone");
        TestDatabase.addToday("Motion", "Accelerometer", "Compass", "Gyroscope");
        TestDatabase.addToday("Connectivity", "Wifi", "Cellular", "GPS", "Bluetooth");
        TestDatabase.addToday("Hardware", "Light sensor", "Vibration");
        for (int type : SENSORS) {
            TestDevice.addSensor(type);
        }
        // Gives the microphone step an activity that handles speech recognition, so it can start
        // the intent that the first test answers.
        TestDevice.addRecognizer();
        // Location and the GPS provider are both turned on, which the GPS step needs to pass.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void sense(int type) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // QuickText.onCreate registers its motion listeners before it creates them; Android ignores
        // a null listener, Robolectric's SensorManager keeps it.
        sensors.unregisterListener((android.hardware.SensorEventListener) null);
        // Sends two readings that differ, (0, 0, 1) and then (1, 1, 1).
        for (int reading = 0; reading < 2; reading++) {
            TestDevice.sense(type, reading, reading, 1);
        }
    }

    /**
     * Advances the main looper clock by the given seconds, running every task that falls due.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** speakSound, speakEar and headphoneSpeakClick show the number that they speak in a toast. */
    private static void typeSpokenNumber(Activity activity, int field) {
        ((EditText) activity.findViewById(field)).setText(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the private soundNumber field; the first test types this value into the vibration
     * field.
     */
    private static String soundNumber(QuickText quick) throws ReflectiveOperationException {
        java.lang.reflect.Field number = QuickText.class.getDeclaredField("soundNumber");
        number.setAccessible(true);
        return (String) number.get(quick);
    }

    @Test
    public void quickTestRunsThroughEveryStep() throws Exception {
        // Bluetooth is enabled so that the Bluetooth step passes later in the run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        QuickText quick = Robolectric.setupActivity(QuickText.class);
        // Wifi is connected first because the wifi step runs before the cellular one.
        TestDevice.connect(quick, ConnectivityManager.TYPE_WIFI);

        // After two seconds the speaker step has shown its number, and typing it back passes
        // Speaker. One more second brings up the earpiece number.
        idle(2);
        typeSpokenNumber(quick, R.id.edSound);
        assertEquals(1, TestDatabase.status("Speaker"));
        idle(1);
        typeSpokenNumber(quick, R.id.edEar);
        assertEquals(1, TestDatabase.status("Earpiece"));

        // The microphone step starts recognition; answering with the one result "hello" passes it
        // and moves on to the headphone field.
        Intent recognize = shadowOf(quick).getNextStartedActivity();
        shadowOf(quick).receiveResult(recognize, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello"))));
        assertEquals(1, TestDatabase.status("Microphone"));
        typeSpokenNumber(quick, R.id.edHeadphone);
        assertEquals(1, TestDatabase.status("Headphone"));

        // Each motion step gets its readings and then three seconds to finish before the next
        // sensor is fed.
        sense(Sensor.TYPE_ACCELEROMETER);
        idle(3);
        sense(Sensor.TYPE_ORIENTATION);
        idle(3);
        sense(Sensor.TYPE_GYROSCOPE);
        idle(3);
        assertEquals(1, TestDatabase.status("Accelerometer"));
        assertEquals(1, TestDatabase.status("Compass"));
        assertEquals(1, TestDatabase.status("Gyroscope"));

        idle(3);
        // Wifi and Cellular are compared with TestDevice.pingAnswer() rather than 1, and read
        // through awaitStored rather than status.
        assertEquals(TestDevice.pingAnswer(), TestDevice.awaitStored("Wifi"));
        assertEquals("Please turn off your wifi and start mobile data !", ShadowToast.getTextOfLatestToast());
        // The screen asks for mobile data, so the test switches to mobile and repeats the step.
        // The repeat button hides itself once clicked.
        TestDevice.connect(quick, ConnectivityManager.TYPE_MOBILE);
        quick.findViewById(R.id.cellularRepeat).performClick();
        assertEquals(View.GONE, quick.findViewById(R.id.cellularRepeat).getVisibility());
        idle(3);
        assertEquals(TestDevice.pingAnswer(), TestDevice.awaitStored("Cellular"));

        // Three more seconds settle both Bluetooth and GPS.
        idle(3);
        assertEquals(1, TestDatabase.status("Bluetooth"));
        assertEquals(1, TestDatabase.status("GPS"));

        ((EditText) quick.findViewById(R.id.edVibration)).setText(soundNumber(quick));
        // Typing the expected number passes Vibration. The light step is the last one, and once
        // its readings arrive lightTest is hidden.
        assertEquals(1, TestDatabase.status("Vibration"));
        sense(Sensor.TYPE_LIGHT);
        idle(3);
        assertEquals(1, TestDatabase.status("Light sensor"));
        assertEquals(View.GONE, quick.findViewById(R.id.lightTest).getVisibility());
    }

    @Test
    public void aDeviceWithoutBluetoothGoesOnToGps() {
        // Without Bluetooth support, skipping cellular fails Bluetooth at once and passes GPS with
        // no idling, and the vibration step is shown.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        QuickText quick = Robolectric.setupActivity(QuickText.class);
        quick.findViewById(R.id.btnCellularSkip).performClick();
        assertEquals(2, TestDatabase.status("Bluetooth"));
        assertEquals(1, TestDatabase.status("GPS"));
        assertEquals(View.VISIBLE, quick.findViewById(R.id.vibrationTest).getVisibility());
    }

    @Test
    public void leavingStopsThePendingStepAndTheLightSensor() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<QuickText> controller = Robolectric.buildActivity(QuickText.class).setup();
        QuickText quick = controller.get();
        // Skipping cellular leaves the Bluetooth step pending on a timer.
        quick.findViewById(R.id.btnCellularSkip).performClick();
        String light = text(quick, R.id.lightStatus);
        quick.onBackPressed();
        controller.pause().stop().destroy();
        // After leaving and destroying the screen, three seconds pass but Bluetooth stays at 0. A
        // later light reading leaves the light text unchanged.
        idle(3);
        assertEquals(0, TestDatabase.status("Bluetooth"));
        sense(Sensor.TYPE_LIGHT);
        assertEquals(light, text(quick, R.id.lightStatus));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void hardwareDetailsShowWhatTheDeviceReports() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3800 MiB is shown as "3.7 GB" (3800 / 1024 = 3.71), and the screen labels this memory
        // "Young and Faster".
        memory.totalMem = 3800L * 1048576L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 4000x3000 is 12,000,000 pixels and 4608x2592 is 11,943,936, so "12 MP" matches the first
        // and larger size. The front camera is not configured, so only its unit is checked.
        Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK).getParameters().set("picture-size-values", "4000x3000,4608x2592");
        ActivityController<HardwareDetails> controller = Robolectric.buildActivity(HardwareDetails.class).setup();
        HardwareDetails details = controller.get();
        DisplayMetrics metrics = new DisplayMetrics();
        details.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(metrics.widthPixels + " X " + metrics.heightPixels, text(details, R.id.resolutionPx));
        assertEquals(Build.VERSION.RELEASE, text(details, R.id.osVersion));
        assertEquals("3.7 GB", text(details, R.id.ramGb));
        assertEquals("Young and Faster", text(details, R.id.txtHardware));
        assertEquals("12 MP", text(details, R.id.mainCameraPx));
        assertTrue(text(details, R.id.frontCameraPx).endsWith(" MP"));
        assertEquals(details.getResources().getDisplayMetrics().densityDpi + " dpi", text(details, R.id.densityPpi));
        // A pause and resume cycle still leaves exactly one ad in the banner.
        controller.pause().resume();
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.ad_banner_layout)).getChildCount());

        // 4096 MiB is exactly 4 GB, which a new screen shows as "4 GB" with no decimal.
        memory.totalMem = 4096L * 1048576L;
        assertEquals("4 GB", text(Robolectric.setupActivity(HardwareDetails.class), R.id.ramGb));
    }

    @Test
    public void batteryInfoShowsTheBatteryBroadcast() {
        // The broadcast is sticky and sent before the screen exists. Level 45 of 100 gives "45%",
        // 4200 mV gives "4.2 V", and a temperature of 315 tenths gives "31.5 °C".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        BatteryInfoDisplay battery = Robolectric.buildActivity(BatteryInfoDisplay.class).setup().pause().resume().get();
        assertEquals(1, ((ViewGroup) battery.findViewById(R.id.ad_banner_layout)).getChildCount());
        // Lets the battery receiver run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("45%", text(battery, R.id.txtPercentage));
        assertEquals("Battery Health is Good", text(battery, R.id.txtHealth));
        assertEquals("4.2 V", text(battery, R.id.tvVoltage));
        assertEquals("31.5 °C", text(battery, R.id.tvTemp));
        assertEquals("Li-ion", text(battery, R.id.tvTechnology));
    }

    @Test
    public void requiredPermissionsOpenAndBackCloses() {
        // Covers the permission screen's ad banner after a pause and resume cycle, and shows that
        // its back button finishes it.
        ActivityController<RequiredPermission> controller = Robolectric.buildActivity(RequiredPermission.class).setup();
        RequiredPermission permissions = controller.pause().resume().get();
        assertEquals(1, ((ViewGroup) permissions.findViewById(R.id.ad_banner_layout)).getChildCount());
        permissions.findViewById(R.id.btnBack).performClick();
        assertTrue(permissions.isFinishing());
    }
}

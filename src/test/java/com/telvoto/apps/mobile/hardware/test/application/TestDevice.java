package com.telvoto.apps.mobile.hardware.test.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.ImageView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** What the device does and shows in the tests of several screens. */
public final class TestDevice {
    private TestDevice() {
    }

    /** The drawable that a status ImageView shows. */
    public static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Stores a consent choice, as the consent dialog does, so that screens opened online load their ads. */
    public static void consentChosen() {
        FastSave.getInstance().saveBoolean(AppClass.ADS_CONSENT_SET_KEY, true);
    }

    /** Presses Next in the latest result dialog and gives the screen that this opened. */
    public static String nextStarted(Activity activity) {
        ShadowDialog.getLatestDialog().findViewById(R.id.nextTest).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Makes a network of that type the active one and sends the broadcast that the receivers get. */
    public static void connect(Activity activity, int type) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the checks store after their ping: 1 when this machine reaches the internet, else 2. */
    public static int pingAnswer() throws Exception {
        return Runtime.getRuntime().exec("ping -c 1 google.com").waitFor() == 0 ? 1 : 2;
    }

    /** Lets the main looper run until a check whose ping answers off the main thread stores its row. */
    public static int awaitStored(String childName) throws InterruptedException {
        for (int wait = 0; wait < 400 && TestDatabase.status(childName) == 0; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return TestDatabase.status(childName);
    }

    /** Installs an app that answers the speech recognizer intent. */
    public static void addRecognizer() {
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(recognizer, filter);
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static void addSensor(int type) {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(type));
    }

    /** Sends one reading of the default sensor of that type to its listeners. */
    public static void sense(int type, float... values) {
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensors().getDefaultSensor(type)).setValues(values).build());
    }
}

/*
 * Drives each sound and motion check screen under Robolectric through its buttons, its spoken
 * digits, recognizer results, headset broadcasts or sensor readings, then reads back the status
 * the check stored for today: 0 as seeded, 1 after a pass and 2 after a failure. The setup step
 * seeds today's rows, and the helpers read what the last TextToSpeech said and type it into the
 * answer field. Results are followed through the result dialog to the screen its Next button
 * opens. The group screens are then checked for the icon that each stored status gives.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.telvoto.apps.mobile.hardware.test.application.Activity.MotionTest;
import com.telvoto.apps.mobile.hardware.test.application.Activity.SoundTest;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.AccelerometerTest;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.CompassTest;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.GyroscopeTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.EarpieceTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.HeadPhoneTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.MicrophoneTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.SpeakerTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SoundMotionTest {

    /**
     * addToday first drops DatabaseAccess's cached instance, so every test writes to its own
     * application's database; untouched checks are asserted against the seeded 0.
     */
    @Before
    public void addTodaysRows() {
        TestDevice.consentChosen();
        TestDatabase.addToday("Sound", "Speaker", "Earpiece", "Microphone", "Headphone");
        TestDatabase.addToday("Motion", "Accelerometer", "Compass", "Gyroscope");
    }

    /**
     * Idling the main looper lets queued speech run before the last spoken text is read; the
     * instance is the most recently created one, so call this only after the screen under test has
     * spoken. Commas are stripped, so spoken text "4,7,2" is typed back as "472".
     */
    private static String spokenDigits() {
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText().replace(",", "");
    }

    /**
     * The same button that shows the "Enter Number" error on an empty field submits the typed
     * answer.
     */
    private static void answer(Activity activity, String digits) {
        ((EditText) activity.findViewById(R.id.edNumber)).setText(digits);
        activity.findViewById(R.id.btnSpeakTest).performClick();
    }

    /**
     * Gives the label of the latest dialog's next button; the last check of a group shows "Back"
     * there.
     */
    private static String dialogButton() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nextTest)).getText().toString();
    }

    @Test
    public void speakerStoresWhetherTheSpokenDigitsWereTypedBack() {
        SpeakerTest speaker = Robolectric.setupActivity(SpeakerTest.class);
        speaker.findViewById(R.id.btnSpeakTest).performClick();
        // An empty answer only sets the error and stores nothing, so the row keeps its seeded 0.
        assertEquals("Enter Number", ((TextInputLayout) speaker.findViewById(R.id.number_text_input)).getError());
        assertEquals(0, TestDatabase.status("Speaker"));

        speaker.findViewById(R.id.speak).performClick();
        // The speaker shows the answer area at once, unlike the earpiece, which waits.
        assertEquals(View.VISIBLE, speaker.findViewById(R.id.checkLayout).getVisibility());
        answer(speaker, spokenDigits());
        assertEquals(1, TestDatabase.status("Speaker"));
        // After a pass, Next opens the earpiece screen.
        assertEquals(EarpieceTest.class.getName(), TestDevice.nextStarted(speaker));

        SpeakerTest again = Robolectric.setupActivity(SpeakerTest.class);
        again.findViewById(R.id.speak).performClick();
        // The answer is built to differ from what was spoken: spoken "999" gets "998", anything
        // else gets "999". The stored 1 is then overwritten with 2.
        answer(again, spokenDigits().equals("999") ? "998" : "999");
        assertEquals(2, TestDatabase.status("Speaker"));
    }

    @Test
    public void earpieceSpeaksOnTheVoiceCallStreamAfterTheDelay() {
        EarpieceTest earpiece = Robolectric.setupActivity(EarpieceTest.class);
        earpiece.findViewById(R.id.speak).performClick();
        // Right after the click the answer area is still hidden; one second of main-looper time
        // runs the delayed step that shows it.
        assertEquals(View.GONE, earpiece.findViewById(R.id.checkLayout).getVisibility());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, earpiece.findViewById(R.id.checkLayout).getVisibility());
        answer(earpiece, spokenDigits());
        assertEquals(1, TestDatabase.status("Earpiece"));
        assertEquals("Next test is: Microphone",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nextTestText)).getText().toString());
    }

    @Test
    public void microphonePassesWhenTheRecognizerHeardHello() {
        // Registers an activity with a default-category filter for the speech-recognizer action
        // before the microphone screen is created.
        TestDevice.addRecognizer();

        MicrophoneTest microphone = Robolectric.setupActivity(MicrophoneTest.class);
        microphone.findViewById(R.id.speak).performClick();
        // The intent the click started is handed back to receiveResult, so the screen gets the
        // canned results as the answer to that same request.
        Intent started = shadowOf(microphone).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Hello there")));
        // A result list holding "Hello there" stores 1.
        shadowOf(microphone).receiveResult(started, Activity.RESULT_OK, heard);
        assertEquals(1, TestDatabase.status("Microphone"));

        microphone.findViewById(R.id.speak).performClick();
        started = shadowOf(microphone).getNextStartedActivity();
        heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("goodbye")));
        // A result list holding only "goodbye" stores 2, replacing the earlier 1.
        shadowOf(microphone).receiveResult(started, Activity.RESULT_OK, heard);
        assertEquals(2, TestDatabase.status("Microphone"));
        // A failure still shows the dialog naming the next check, and Next opens the headphone
        // screen.
        assertEquals("Next test is: Headphone",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nextTestText)).getText().toString());
        assertEquals(HeadPhoneTest.class.getName(), TestDevice.nextStarted(microphone));
    }

    @Test
    public void headphoneSpeaksOnlyWithAHeadsetPlugged() {
        // Pausing and resuming after setup runs the resume path a second time; the banner layout
        // still holds exactly one child.
        ActivityController<HeadPhoneTest> controller = Robolectric.buildActivity(HeadPhoneTest.class).setup().pause().resume();
        HeadPhoneTest headphone = controller.get();
        assertEquals(1, ((ViewGroup) headphone.findViewById(R.id.ad_banner_layout)).getChildCount());
        // State 0 is sent before speaking; idling delivers the broadcast, and the answer area then
        // stays hidden after the click.
        headphone.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        headphone.findViewById(R.id.speak).performClick();
        assertEquals(View.GONE, headphone.findViewById(R.id.checkLayout).getVisibility());

        // With state 1 the same click shows the answer area.
        headphone.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        headphone.findViewById(R.id.speak).performClick();
        assertEquals(View.VISIBLE, headphone.findViewById(R.id.checkLayout).getVisibility());
        answer(headphone, spokenDigits());
        assertEquals(1, TestDatabase.status("Headphone"));
        assertEquals("Back", dialogButton());
        // Destroying the screen must shut down the TextToSpeech it created.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void accelerometerPassesOnMovesAlongBothAxesAndFailsAfterEightStillSeconds() {
        // The sensor is registered before any screen is built, and sense() sends its readings
        // through getDefaultSensor for this type.
        TestDevice.addSensor(Sensor.TYPE_ACCELEROMETER);
        // A screen destroyed at once leaves the row at 0 even after the eight-second timeout would
        // have passed.
        Robolectric.buildActivity(AccelerometerTest.class).setup().destroy();
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, TestDatabase.status("Accelerometer"));

        AccelerometerTest accelerometer = Robolectric.setupActivity(AccelerometerTest.class);
        TestDevice.sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        // A change of 3 on x alone is not enough to pass.
        TestDevice.sense(Sensor.TYPE_ACCELEROMETER, 3f, 0f, 9.8f);
        assertEquals(0, TestDatabase.status("Accelerometer"));
        // Once y has also moved by 3 from the first reading, the check stores 1.
        TestDevice.sense(Sensor.TYPE_ACCELEROMETER, 3f, 3f, 9.8f);
        assertEquals(1, TestDatabase.status("Accelerometer"));

        // Resetting to 0 makes the timeout's own store visible: eight seconds with no readings
        // then stores 2.
        TestDatabase.store(0, "Accelerometer");
        Robolectric.setupActivity(AccelerometerTest.class);
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Accelerometer"));
    }

    @Test
    public void compassPassesAtHeadingZero() {
        TestDevice.addSensor(Sensor.TYPE_ORIENTATION);
        Robolectric.buildActivity(CompassTest.class).setup().destroy();
        // Six seconds after an immediate destroy, the row is still 0.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, TestDatabase.status("Compass"));

        CompassTest compass = Robolectric.buildActivity(CompassTest.class).setup().pause().resume().get();
        assertEquals(1, ((ViewGroup) compass.findViewById(R.id.ad_banner_layout)).getChildCount());
        // A heading of 90 stores nothing; a heading of 0 stores 1.
        TestDevice.sense(Sensor.TYPE_ORIENTATION, 90f, 0f, 0f);
        assertEquals(0, TestDatabase.status("Compass"));
        TestDevice.sense(Sensor.TYPE_ORIENTATION, 0f, 0f, 0f);
        assertEquals(1, TestDatabase.status("Compass"));
        // After Try Again, six more seconds leave the stored 1 unchanged, and Next on the latest
        // dialog opens the gyroscope screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTryAgain).performClick();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, TestDatabase.status("Compass"));
        assertEquals(GyroscopeTest.class.getName(), TestDevice.nextStarted(compass));
    }

    @Test
    public void gyroscopePassesOnRotationAndFailsAfterEightStillSeconds() {
        TestDevice.addSensor(Sensor.TYPE_GYROSCOPE);
        Robolectric.buildActivity(GyroscopeTest.class).setup().destroy();
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, TestDatabase.status("Gyroscope"));

        GyroscopeTest gyroscope = Robolectric.setupActivity(GyroscopeTest.class);
        TestDevice.sense(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f);
        // The first reading is all zeros; a later one of 3 on x and y passes. As the last motion
        // check, its dialog offers "Back".
        TestDevice.sense(Sensor.TYPE_GYROSCOPE, 3f, 3f, 0f);
        assertEquals(1, TestDatabase.status("Gyroscope"));
        assertEquals("Back", dialogButton());

        // Reset to 0 so that the eight-second timeout with no readings can be seen storing 2.
        TestDatabase.store(0, "Gyroscope");
        Robolectric.setupActivity(GyroscopeTest.class);
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, TestDatabase.status("Gyroscope"));
    }

    @Test
    public void groupScreensShowStoredStatusesAndRefreshOnReturn() {
        // Stored 1 shows ic_checked, stored 2 shows ic_cancel, and the seeded 0 shows ic_clock.
        TestDatabase.store(1, "Speaker");
        TestDatabase.store(2, "Earpiece");
        SoundTest sound = Robolectric.setupActivity(SoundTest.class);
        assertEquals(R.drawable.ic_checked, TestDevice.icon(sound, R.id.speakerStatus));
        assertEquals(R.drawable.ic_cancel, TestDevice.icon(sound, R.id.earpieceStatus));
        assertEquals(R.drawable.ic_clock, TestDevice.icon(sound, R.id.microPhoneStatus));

        sound.findViewById(R.id.btnMicroPhone).performClick();
        Intent opened = shadowOf(sound).getNextStartedActivity();
        assertEquals(MicrophoneTest.class.getName(), opened.getComponent().getClassName());
        TestDatabase.store(1, "Microphone");
        // The group screen re-reads today's rows when a result carries the LOAD extra, so the
        // Microphone status stored while the check was open shows up. RESULT_FIRST_USER is 1.
        shadowOf(sound).receiveResult(opened, Activity.RESULT_FIRST_USER, new Intent().putExtra("LOAD", "load"));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(sound, R.id.microPhoneStatus));

        TestDatabase.store(2, "Compass");
        MotionTest motion = Robolectric.setupActivity(MotionTest.class);
        assertEquals(R.drawable.ic_cancel, TestDevice.icon(motion, R.id.compassStatus));
        motion.findViewById(R.id.btnGyroscope).performClick();
        opened = shadowOf(motion).getNextStartedActivity();
        assertEquals(GyroscopeTest.class.getName(), opened.getComponent().getClassName());
        TestDatabase.store(1, "Gyroscope");
        // The motion screen gets the literal 1, which equals RESULT_FIRST_USER, together with the
        // same LOAD extra.
        shadowOf(motion).receiveResult(opened, 1, new Intent().putExtra("LOAD", "load"));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(motion, R.id.gyroscopeStatus));
    }
}

/*
 * Robolectric tests that drive the real screens and check what they start, show and store. The
 * tests fill rows through DatabaseAccess or the helpers, open a screen with Robolectric, click its
 * views and read back the next started intent, dialogs, toasts and texts. started consumes the
 * intent it reads, so a second call sees the next one.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.telvoto.apps.mobile.hardware.test.application.Activity.BatteryInfoDisplay;
import com.telvoto.apps.mobile.hardware.test.application.Activity.CameraTest;
import com.telvoto.apps.mobile.hardware.test.application.Activity.ConnectivityTest;
import com.telvoto.apps.mobile.hardware.test.application.Activity.HardwareDetails;
import com.telvoto.apps.mobile.hardware.test.application.Activity.HardwareTest;
import com.telvoto.apps.mobile.hardware.test.application.Activity.MainActivity;
import com.telvoto.apps.mobile.hardware.test.application.Activity.MainSetting;
import com.telvoto.apps.mobile.hardware.test.application.Activity.MotionTest;
import com.telvoto.apps.mobile.hardware.test.application.Activity.PrivacyPolicyActivity;
import com.telvoto.apps.mobile.hardware.test.application.Activity.QuickText;
import com.telvoto.apps.mobile.hardware.test.application.Activity.Report;
import com.telvoto.apps.mobile.hardware.test.application.Activity.RequiredPermission;
import com.telvoto.apps.mobile.hardware.test.application.Activity.ScreenTest;
import com.telvoto.apps.mobile.hardware.test.application.Activity.Settings;
import com.telvoto.apps.mobile.hardware.test.application.Activity.SoundTest;
import com.telvoto.apps.mobile.hardware.test.application.Activity.StartActivity;
import com.telvoto.apps.mobile.hardware.test.application.Activity.TestMenu;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.SpeedTest;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.TouchTest;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * JUnit calls this before every test, so each one begins from what these two helpers set up.
     */
    @Before
    public void freshDatabase() {
        TestDevice.consentChosen();
        TestDatabase.fresh();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's list, so each
        // call moves on; with nothing started it returns null and this line throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the splash as the launcher does, and returns it. */
    private static MainActivity launch() {
        // setupActivity runs create, start and resume and makes the window visible, so the
        // splash's start-up work has run on return.
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Today's 24 rows, as the splash adds them. */
    private static void addTodaysRows() {
        // 4 Sound, 4 Screen, 3 Motion, 6 Hardware, 4 Connectivity and 3 Camera rows add up to the
        // 24 the launch test expects.
        TestDatabase.addToday("Sound", "Speaker", "Earpiece", "Microphone", "Headphone");
        TestDatabase.addToday("Screen", "Touch", "Multi Touch", "Display", "Pinch Zoom");
        TestDatabase.addToday("Motion", "Accelerometer", "Compass", "Gyroscope");
        TestDatabase.addToday("Hardware", "Light sensor", "Charger", "Vibration", "Proximity", "Hardware Button", "Fingerprint");
        TestDatabase.addToday("Connectivity", "Wifi", "Cellular", "GPS", "Bluetooth");
        TestDatabase.addToday("Camera", "Front Camera", "Back Camera", "Flash Light");
    }

    @Test
    public void launchAddsTodaysRowsOnceAndOpensTheStartScreenAfterEightSeconds() {
        MainActivity splash = launch();
        DatabaseAccess db = DatabaseAccess.getInstance(splash);
        db.open();
        // Launching alone must add the day's 24 rows.
        assertEquals(24, db.getTestList(Global.getCurrentDate()).size());
        db.close();

        // Moves the main looper 8 seconds ahead so the splash's delayed step runs.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(StartActivity.class.getName(), started(splash));

        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // This second splash is left with back and destroyed before the delay ends; idling 8 s
        // afterwards must start nothing, and the row count stays at 24, so a launch on a day that
        // already has rows adds none.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        db.open();
        assertEquals(24, db.getTestList(Global.getCurrentDate()).size());
        db.close();
    }

    @Test
    public void launchAddsTodaysRowsWhenALaterDayIsTheTextualMaximum() {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // In MM-dd-yyyy text the month comes first, so this row's month 12 sorts at or after every
        // other stored date text though its year is older; a launch must still notice that today
        // has no rows.
        db.addDailyTest(new HardwareTestModel("Sound", "Speaker", "12-31-1999", 0));
        db.close();
        launch();
        db.open();
        assertEquals(24, db.getTestList(Global.getCurrentDate()).size());
        db.close();
    }

    @Test
    public void startScreenOpensItsScreensAndAsksBeforeExit() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.btnStart).performClick();
        assertEquals(TestMenu.class.getName(), started(start));

        start.findViewById(R.id.btnShareApp).performClick();
        // Share sends a chooser whose EXTRA_INTENT carries the ACTION_SEND intent; its text must
        // contain the package name.
        Intent chooser = shadowOf(start).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(start.getPackageName()));

        start.findViewById(R.id.btnRateApp).performClick();
        // Rate shows a dialog instead of starting anything.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        start.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Answering no to the exit question closes the dialog and keeps the start screen open.
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(start.isFinishing());

        start.findViewById(R.id.btnSetting).performClick();
        assertEquals(Settings.class.getName(), started(start));
        // Opening settings also finishes the start screen.
        assertTrue(start.isFinishing());
    }


    /**
     * Reads the text shown by a TextView of the activity; the cast throws if the id names another
     * kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void testMenuCountsTodaysResultsAndOpensEveryScreen() {
        addTodaysRows();
        // Twelve checks are stored as passed and Multi Touch as failed; the others are left as
        // added.
        for (String check : Arrays.asList("Speaker", "Earpiece", "Microphone", "Headphone", "Touch", "Front Camera", "Back Camera",
                "Light sensor", "Charger", "Vibration", "Proximity", "Hardware Button")) {
            TestDatabase.store(1, check);
        }
        TestDatabase.store(2, "Multi Touch");
        TestMenu menu = Robolectric.setupActivity(TestMenu.class);
        assertEquals("4/4", text(menu, R.id.tvSoundCount));
        assertEquals(100f, ((CircleProgressbar) menu.findViewById(R.id.progressSound)).getProgress(), 0f);
        assertEquals(R.drawable.ic_checked, TestDevice.icon(menu, R.id.soundStatus));
        // Screen has Touch passed and Multi Touch failed: one of four gives 1/4 and 25, and the
        // failure shows the triangle icon.
        assertEquals("1/4", text(menu, R.id.tvScreenCount));
        assertEquals(25f, ((CircleProgressbar) menu.findViewById(R.id.progressScreen)).getProgress(), 0f);
        assertEquals(R.drawable.ic_triangle, TestDevice.icon(menu, R.id.screenStatus));
        // Motion has no result, so 0/3 with the clock icon.
        assertEquals("0/3", text(menu, R.id.tvMotionCount));
        assertEquals(R.drawable.ic_clock, TestDevice.icon(menu, R.id.motionStatus));
        // Six Hardware rows exist but the count reads 5/5, so Fingerprint is left out here;
        // likewise Camera counts 2 of its 3 rows, leaving Flash Light out.
        assertEquals("5/5", text(menu, R.id.tvHardwareCount));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(menu, R.id.hardwareStatus));
        assertEquals("2/2", text(menu, R.id.tvCameraCount));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(menu, R.id.cameraStatus));

        // The two arrays are parallel: the card at each index must start the screen at the same
        // index.
        int[] cards = {R.id.btnScreen, R.id.btnSound, R.id.btnMotion, R.id.btnConnectivity, R.id.btnHardware, R.id.btnCamera,
                R.id.btnReport, R.id.btnHardwareDetail, R.id.btnBattery, R.id.btnSpeedTest, R.id.quickTest};
        Class<?>[] screens = {ScreenTest.class, SoundTest.class, MotionTest.class, ConnectivityTest.class, HardwareTest.class,
                CameraTest.class, Report.class, HardwareDetails.class, BatteryInfoDisplay.class, SpeedTest.class, QuickText.class};
        for (int i = 0; i < cards.length; i++) {
            menu.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), started(menu));
        }

        // A fresh click gives a request to answer: after three rows change, a cancelled result
        // alone must make the menu count again.
        menu.findViewById(R.id.btnScreen).performClick();
        Intent group = shadowOf(menu).getNextStartedActivity();
        TestDatabase.store(1, "Multi Touch");
        TestDatabase.store(2, "Front Camera");
        TestDatabase.store(2, "Back Camera");
        shadowOf(menu).receiveResult(group, Activity.RESULT_CANCELED, null);
        // Touch and Multi Touch now pass and the rest of Screen has no result: 2/4 with the clock
        // icon, so the icon is the clock when nothing failed but the group is incomplete.
        assertEquals("2/4", text(menu, R.id.tvScreenCount));
        assertEquals(R.drawable.ic_clock, TestDevice.icon(menu, R.id.screenStatus));
        // Both cameras now failed and progress is 0, so the bar counts passes only.
        assertEquals(0f, ((CircleProgressbar) menu.findViewById(R.id.progressCamera)).getProgress(), 0f);
    }

    @Test
    public void testMenuReportAndHardwareGroupOpenWithoutAFingerprintService() {
        // With the fingerprint service reported unavailable, the menu must not finish and the
        // report and hardware screens hide their fingerprint rows.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        assertFalse(Robolectric.setupActivity(TestMenu.class).isFinishing());
        assertEquals(View.GONE, Robolectric.setupActivity(Report.class).findViewById(R.id.llFingerPrint).getVisibility());
        assertEquals(View.GONE, Robolectric.setupActivity(HardwareTest.class).findViewById(R.id.btnFingerPrint).getVisibility());
    }

    @Test
    public void reportShowsStoredDaysOpensChecksOnlyForTodayAndSharesAnImage() {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        // One earlier day with Touch failed, plus today's rows with Touch and Speaker passed.
        db.addDailyTest(new HardwareTestModel("Screen", "Touch", "01-02-2020", 2));
        db.close();
        addTodaysRows();
        TestDatabase.store(1, "Touch");
        TestDatabase.store(1, "Speaker");
        Report report = Robolectric.setupActivity(Report.class);
        Spinner spinner = report.findViewById(R.id.spinner);
        // The spinner holds the prompt, the earlier day and today, with today selected on opening.
        assertEquals(3, spinner.getCount());
        assertEquals("Select Date", spinner.getItemAtPosition(0));
        assertEquals("01-02-2020", spinner.getItemAtPosition(1));
        assertEquals(Global.getCurrentDate(), spinner.getSelectedItem());
        assertEquals(R.drawable.ic_checked, TestDevice.icon(report, R.id.touchReport));
        assertEquals(View.GONE, report.findViewById(R.id.llFlashlight).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.llFingerPrint).getVisibility());
        // For today a row click opens its check again.
        report.findViewById(R.id.llTouch).performClick();
        assertEquals(TouchTest.class.getName(), started(report));

        spinner.setSelection(1);
        // The selection listener runs through the main looper, so it is idled before the texts are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("01-02-2020", text(report, R.id.txtDate));
        assertEquals(R.drawable.ic_cancel, TestDevice.icon(report, R.id.touchReport));
        // Speaker has no row on that day, so its icon is left empty.
        assertNull(((ImageView) report.findViewById(R.id.speakerReport)).getDrawable());
        report.findViewById(R.id.llTouch).performClick();
        // For an earlier day a row click starts nothing and shows a toast instead.
        assertEquals(null, shadowOf(report).getNextStartedActivity());
        assertEquals("Do not complete previous test.", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.btnShareReport).performClick();
        // Sharing completes after a delay, so 5 seconds are idled before the chooser is read; the
        // stream must point to a non-empty image file.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent chooser = shadowOf(report).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);
    }

    @Test
    public void settingsRowsSendTheirIntentsOrOpenTheirScreens() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        // Each row is clicked in turn and the next started intent checked: required permission and
        // settings open screens, share and feedback go through choosers with ACTION_SEND and a
        // mailto ACTION_SENDTO, more apps sends ACTION_VIEW, and rate shows a dialog.
        settings.findViewById(R.id.rlRequiredPermission).performClick();
        assertEquals(RequiredPermission.class.getName(), started(settings));
        settings.findViewById(R.id.llShareApp).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.llGiveFeedBack).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        settings.findViewById(R.id.llMoreApp).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.llRateApp).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settings.findViewById(R.id.rlSetting).performClick();
        assertEquals(MainSetting.class.getName(), started(settings));
    }

    private static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true the attribute is followed to its final colour, which value.data
        // then holds.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void mainSettingsSetNightModeOpenLicencesAndThePrivacyPage() {
        MainSetting main = Robolectric.setupActivity(MainSetting.class);
        // A screen created before the switch gives the light colour to compare with.
        int light = primaryColor(Robolectric.setupActivity(SoundTest.class));
        ((Switch) main.findViewById(R.id.myswitch)).setChecked(true);
        assertTrue(new ThemeMode(main).getNightModeState());
        // Turning the switch on stores the flag and starts a new MainSetting.
        assertEquals(MainSetting.class.getName(), started(main));
        int dark = primaryColor(Robolectric.setupActivity(SoundTest.class));
        // A screen created afterwards uses the dark theme, whose colorPrimary resolves to the
        // colorPrimaryDark colour.
        assertEquals(main.getResources().getColor(R.color.colorPrimaryDark), dark);
        assertFalse(light == dark);

        main.findViewById(R.id.rlLicense).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.rlPrivacyPolicy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), started(main));
        PrivacyPolicyActivity privacy = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        // The WebView's last loaded address must be the privacy constant, and the back arrow must
        // finish the screen.
        assertEquals(AppClass.PRIVACY_URL, shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        privacy.findViewById(R.id.btnBack).performClick();
        assertTrue(privacy.isFinishing());
    }
}

/*
 * Robolectric tests of three things: the values the Application sets up at start, the ad consent
 * dialog and the database helper. The consent tests click dialog buttons and read back the stored
 * preferences and the consent library's status. The database test adds, updates and reads back
 * rows for one date.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.telvoto.apps.mobile.hardware.test.application.Activity.StartActivity;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartReadsTheFiveAdIdsFromNativeLib() {
        FireBaseInitializeApp app = (FireBaseInitializeApp) RuntimeEnvironment.getApplication();
        assertEquals(app, FireBaseInitializeApp.getInstance());
        // The ad string is split on "::" and must give exactly five parts. They must match the
        // five AppClass fields in this order.
        String[] parts = app.StringAdmobCode().split("::");
        assertEquals(5, parts.length);
        assertEquals(Arrays.asList(parts), Arrays.asList(AppClass.admob_pub_id, AppClass.admob_app_id,
                AppClass.admob_banner_ad_unit, AppClass.admob_interstial_ad_id, AppClass.ad_mob_native_ad_id));
        // The default passed is true, so the assertion passes only if the start code stored false
        // under this key; an absent key would read as true.
        assertFalse(FastSave.getInstance().getBoolean(AppClass.GOOGLE_PLAY_STORE_USER_KEY, true));
    }

    @Test
    public void onlineFirstStartAsksForConsentOnTheStartScreenUntilAChoiceIsStored() {
        Robolectric.setupActivity(StartActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Pressing continue stores a choice. The second start screen must then show no dialog of
        // its own, which assertSame checks: the latest dialog is still the first one.
        consent.findViewById(R.id.eudialog_rel_continue).performClick();

        Robolectric.setupActivity(StartActivity.class);
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentDialogSavesTheChoicePressed() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        AppHelper.ShowAdMobConsentDialog(activity, activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.eudialog_rel_irrelevant).performClick();
        assertFalse(dialog.isShowing());
        // Each default is the opposite of the expected value, so each assertion proves the key was
        // written rather than left absent.
        assertTrue(FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false));
        assertTrue(FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());

        // Opening the dialog again and pressing continue overwrites the earlier choice: the
        // non-personalised flag goes back to false and the status to PERSONALIZED.
        AppHelper.ShowAdMobConsentDialog(activity, activity, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.eudialog_rel_continue).performClick();
        assertFalse(FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, true));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
    }

    @Test
    public void databaseStoresAndReadsTheRowsOfADay() {
        DatabaseAccess db = TestDatabase.fresh();
        db.open();
        // A fresh database already lists 08-10-2019 after the leading "Select Date" entry, with a
        // count of 24 for that date.
        assertEquals(Arrays.asList("Select Date", "08-10-2019"), db.getDateList());
        assertEquals(24, db.getListCount("08-10-2019"));

        db.addDailyTest(new HardwareTestModel("Sound", "Speaker", "01-02-2030", 0));
        db.addDailyTest(new HardwareTestModel("Sound", "Earpiece", "01-02-2030", 0));
        // updateTest returns the number of rows it changed. Here only the Speaker row of that date
        // gets status 2.
        assertEquals(1, db.updateTest(2, "Speaker", "01-02-2030"));

        List<HardwareTestModel> rows = db.getTestList("01-02-2030");
        assertEquals(2, rows.size());
        assertEquals("Sound", rows.get(0).getParentCategory());
        assertEquals("Speaker", rows.get(0).getChildName());
        assertEquals(2, rows.get(0).getStatus());
        assertEquals("01-02-2030", rows.get(0).getDate_time());
        // getListCount gives 1 although getTestList returns two rows for the date. Of those two
        // rows, only the Speaker row was updated.
        assertEquals(1, db.getListCount("01-02-2030"));
        assertEquals(Arrays.asList("Select Date", "08-10-2019", "01-02-2030"), db.getDateList());
        db.close();
    }
}

/*
 * Shows the four sound checks as cards, each with a status icon filled from the database rows
 * saved for the current date, and opens the matching test screen when a card is tapped. Every test
 * screen is started for result with request code 1, and onActivityResult then re-reads the
 * database through bindImages so the icons show whatever the test stored. On each resume, FastSave
 * is initialised and the ad-consent check runs. That check either builds an ad request and loads a
 * native ad into the fl_adplaceholder frame, starts the consent process, or hides the frame when
 * the device is offline.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.EarpieceTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.HeadPhoneTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.MicrophoneTest;
import com.telvoto.apps.mobile.hardware.test.application.SoundDir.SpeakerTest;

import java.util.ArrayList;
import java.util.List;

public class SoundTest extends AppCompatActivity implements View.OnClickListener {

    CardView btnSpeaker, btnEarpiece, btnHeadPhone, btnMicroPhone;
    ImageView btnBack;
    ImageView headphoneStatus, earpieceStatus, microPhoneStatus, speakerStatus;
    /**
     * Replaced wholesale by each bindImages call; it holds every test row for the current date,
     * not only the sound rows.
     */
    List<HardwareTestModel> testList = new ArrayList<>();
    FrameLayout frameLayout;
    /**
     * Ad helper kept for the life of the activity and reused by every NativeLoad call.
     */
    NativeAds natAds = new NativeAds();
    AdRequest banner_adRequest;
    /**
     * Set to this activity in onResume and handed to the consent process.
     */
    Activity google_banner_activity = null;
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    ThemeMode themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeMode = new ThemeMode(this);
        // The theme has to be chosen before super.onCreate and setContentView, otherwise views
        // inflated from the layout keep the default theme.
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_test);

        headphoneStatus = findViewById(R.id.headphoneStatus);
        earpieceStatus = findViewById(R.id.earpieceStatus);
        microPhoneStatus = findViewById(R.id.microPhoneStatus);
        speakerStatus = findViewById(R.id.speakerStatus);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnSpeaker = findViewById(R.id.btnSpeaker);
        btnSpeaker.setOnClickListener(this);

        btnEarpiece = findViewById(R.id.btnEarpiece);
        btnEarpiece.setOnClickListener(this);

        btnMicroPhone = findViewById(R.id.btnMicroPhone);
        btnMicroPhone.setOnClickListener(this);

        btnHeadPhone = findViewById(R.id.btnHeadPhone);
        btnHeadPhone.setOnClickListener(this);

        // Icons are filled only after the views are looked up, because bindImages writes into the
        // four status ImageViews.
        bindImages();
    }

    @Override
    public void onClick(View v) {
        // A click from any other view falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                btnBackClick();
                break;
            case R.id.btnSpeaker:
                btnSpeakerClick();
                break;
            case R.id.btnEarpiece:
                btnEarpieceClick();
                break;
            case R.id.btnMicroPhone:
                btnMicroPhoneClick();
                break;
            case R.id.btnHeadPhone:
                btnHeadPhoneClick();
                break;
        }
    }

    public void btnBackClick() {
        // Ends this screen without setting a result, returning to whichever activity started it.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four test screens use request code 1 and the result code is ignored, so coming back
        // from any of them, even after cancelling, reloads every icon.
        if (requestCode == 1) {
            bindImages();
        }
    }

    public void btnSpeakerClick() {
        Intent speakerTest = new Intent(getApplicationContext(), SpeakerTest.class);
        startActivityForResult(speakerTest, 1);
    }

    public void btnEarpieceClick() {
        Intent earpieceTest = new Intent(getApplicationContext(), EarpieceTest.class);
        startActivityForResult(earpieceTest, 1);
    }

    public void btnMicroPhoneClick() {
        Intent microphoneTest = new Intent(getApplicationContext(), MicrophoneTest.class);
        startActivityForResult(microphoneTest, 1);
    }

    public void btnHeadPhoneClick() {
        Intent headPhoneTest = new Intent(getApplicationContext(), HeadPhoneTest.class);
        startActivityForResult(headPhoneTest, 1);
    }

    public void bindImages() {
        // The database is opened for this one query and closed straight after, so each refresh
        // opens it again.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        testList = databaseAccess.getTestList(Global.getCurrentDate());
        databaseAccess.close();

        // Rows outside the Sound category or with an unknown child name are skipped, and an icon
        // with no matching row keeps what the layout or an earlier call set. If two rows share a
        // child name, the later one in the list wins.
        for (int i = 0; i < testList.size(); i++) {

            if (testList.get(i).getParentCategory().equals("Sound")) {
                switch (testList.get(i).getChildName()) {
                    case "Speaker":
                        // Status 1 shows ic_checked, 2 shows ic_cancel, and any other value, for
                        // example 0, shows ic_clock; the same mapping is repeated for each of the
                        // four cards.
                        if (testList.get(i).getStatus() == 1) {
                            speakerStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            speakerStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            speakerStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                    case "Earpiece":
                        if (testList.get(i).getStatus() == 1) {
                            earpieceStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            earpieceStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            earpieceStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                    case "Microphone":
                        if (testList.get(i).getStatus() == 1) {
                            microPhoneStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            microPhoneStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            microPhoneStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                    case "Headphone":
                        if (testList.get(i).getStatus() == 1) {
                            headphoneStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            headphoneStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            headphoneStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // FastSave must be initialised before AdMobConsent, which reads its stored flags
            // through FastSave.getInstance(). Any exception on this ad path is shown as a long
            // toast and printed rather than crashing the screen.
            FastSave.init(this);
            google_banner_activity = this;
            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    private void AdMobConsent() {
        // Offline, no request is built and the ad frame is hidden. Online, a user without the
        // stored EEA flag gets ads at once. An EEA user gets them only once the consent-set flag
        // is stored; otherwise the consent process runs instead. Keys that were never stored read
        // as false.
        if (AppHelper.isOnline(SoundTest.this)) {

            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (EEA_USER) {
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (ADS_CONSENT_SET) {
                    LoadAd();
                    NativeLoad();
                } else {
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            } else {
                LoadAd();
                NativeLoad();
            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The npa=1 extra is built every time but is attached only when the non-personalised
            // flag is stored as true; otherwise a plain request is built.
            extras.putString("npa", "1");
            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (SHOW_NON_PERSONALIZE_ADS) {    // means load non personalized ads
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NativeLoad() {
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // The ad layout is inflated with no parent so refreshAd can place it into the placeholder
        // frame; a fresh view is inflated on every resume.
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }

}

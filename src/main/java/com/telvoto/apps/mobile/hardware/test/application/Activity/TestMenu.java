/*
 * Shows a menu of device test categories and builds, for each of six categories, a passed/total
 * label, a progress ring and a status icon from test rows read from the database for the current
 * date. onCreate applies the saved theme and binds the views. It then records whether a camera
 * flash and a usable fingerprint sensor exist and calls bindProgress; these two flags shrink the
 * hardware and camera totals by one. Clicks go through onClick to per-button handlers, which
 * either show a loaded interstitial ad with the next screen's class or start that screen directly.
 * Screens started with request code 0 trigger bindProgress again on return, and onResume rebuilds
 * the interstitial and reruns the ad consent check each time the menu comes back.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.SpeedTest;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.InterstitialAds;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so every view registered in onCreate lands in the single onClick
 * switch keyed on view id.
 */
public class TestMenu extends AppCompatActivity implements View.OnClickListener {
    ThemeMode themeMode;
    CardView btnHardwareDetail, btnBattery, btnSpeedTest,btnReport;
    LinearLayout btnScreen, btnSound, btnMotion, btnConnectivity, btnHardware, btnCamera;
    ImageView btnBack;
    ImageView quickTest;
    /**
     * One ring per category; bindProgress sets each one to a 0–100 percentage of tests with status
     * 1.
     */
    CircleProgressbar progressScreen, progressSound, progressMotion, progressConnectivity, progressHardware, progressCamera;
    /**
     * Each label shows "passed/total" for its category; the hardware and camera totals may be
     * reduced by one before display.
     */
    TextView tvScreenCount, tvSoundCount, tvMotionCount, tvConnectivityCount, tvHardwareCount, tvCameraCount;
    /**
     * Each icon moves between the clock, checked and triangle drawables in bindProgress.
     */
    ImageView screenStatus, soundStatus, motionStatus, connectivityStatus, hardwareStatus, cameraStatus;

    /**
     * Replaced on every bindProgress call with the rows fetched for Global.getCurrentDate(); each
     * row supplies a parent category string and an integer status.
     */
    List<HardwareTestModel> testList = new ArrayList<>();

    //Fingerprint
    boolean isFingerNotAvailable = false;

    //Camera FLash
    boolean hasFlash;
    /*** Global Start For Ads */
    AdRequest banner_adRequest;
    FrameLayout frameLayout;
    /**
     * Set to this activity in onResume and passed as the activity argument to the consent process.
     */
    Activity google_banner_activity = null;
    NativeAds natAds = new NativeAds();
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    /**
     * Created anew in each onResume, which runs before any click can arrive, so every click
     * handler finds it non-null; isLoaded decides between showing the ad and launching directly.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Receives the ad and the destination activity class through adListener before the ad is
     * shown.
     */
    InterstitialAds interstitial = new InterstitialAds();
   /*** Global End For Ads */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // take the dark or light style.
        themeMode = new ThemeMode(this);
        if (themeMode.getNightModeState() == true) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_menu);
        // Binds the six count labels; bindProgress writes to all of them, so each id must exist in
        // activity_test_menu.
        tvScreenCount = findViewById(R.id.tvScreenCount);
        tvSoundCount = findViewById(R.id.tvSoundCount);
        tvMotionCount = findViewById(R.id.tvMotionCount);
        tvConnectivityCount = findViewById(R.id.tvConnectivityCount);
        tvHardwareCount = findViewById(R.id.tvHardwareCount);
        tvCameraCount = findViewById(R.id.tvCameraCount);

        progressScreen = findViewById(R.id.progressScreen);
        progressSound = findViewById(R.id.progressSound);
        progressMotion = findViewById(R.id.progressMotion);
        progressConnectivity = findViewById(R.id.progressConnectivity);
        progressHardware = findViewById(R.id.progressHardware);
        progressCamera = findViewById(R.id.progressCamera);

        screenStatus = findViewById(R.id.screenStatus);
        soundStatus = findViewById(R.id.soundStatus);
        motionStatus = findViewById(R.id.motionStatus);
        connectivityStatus = findViewById(R.id.connectivityStatus);
        hardwareStatus = findViewById(R.id.hardwareStatus);
        cameraStatus = findViewById(R.id.cameraStatus);

        quickTest = findViewById(R.id.quickTest);
        quickTest.setOnClickListener(this);
        btnHardwareDetail = findViewById(R.id.btnHardwareDetail);
        btnHardwareDetail.setOnClickListener(this);
        btnBattery = findViewById(R.id.btnBattery);
        btnBattery.setOnClickListener(this);

        btnScreen = findViewById(R.id.btnScreen);
        btnScreen.setOnClickListener(this);
        btnSound = findViewById(R.id.btnSound);
        btnSound.setOnClickListener(this);
        btnMotion = findViewById(R.id.btnMotion);
        btnMotion.setOnClickListener(this);
        btnConnectivity = findViewById(R.id.btnConnectivity);
        btnConnectivity.setOnClickListener(this);
        btnHardware = findViewById(R.id.btnHardware);
        btnHardware.setOnClickListener(this);
        btnCamera = findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnReport = findViewById(R.id.btnReport);
        btnReport.setOnClickListener(this);
        btnSpeedTest = findViewById(R.id.btnSpeedTest);
        btnSpeedTest.setOnClickListener(this);

        //Camera Flash
        hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        //Fingerprint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only on API 23 and above; on older devices the flag stays false, so the
            // fingerprint test stays in the hardware total.
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            // A missing service or a missing sensor marks the fingerprint test as unrunnable, and
            // so does a sensor with no enrolled fingerprints in the branch below.
            if (fingerprintManager == null || fingerprintManager.isHardwareDetected() == false) {
                isFingerNotAvailable = true;

            } else if (fingerprintManager.hasEnrolledFingerprints() == false) {
                isFingerNotAvailable = true;
            }
        }

        // Must come after the flash and fingerprint checks, because bindProgress reads hasFlash
        // and isFingerNotAvailable to compute the hardware and camera figures.
        bindProgress();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed in the switch fall through and do nothing.
        switch (view.getId()) {
            case R.id.btnBack:
                btnBackClick();
                break;

            case R.id.btnScreen:
                btnScreenClick();
                break;

            case R.id.btnSound:
                btnSoundClick();
                break;

            case R.id.btnMotion:
                btnMotionClick();
                break;

            case R.id.btnConnectivity:
                btnConnectivityClick();
                break;

            case R.id.btnHardware:
                btnHardwareClick();
                break;

            case R.id.btnCamera:
                btnCameraClick();
                break;

            case R.id.btnReport:
                btnReportClick();
                break;

            case R.id.quickTest:
                // Quick test opens directly, with no interstitial check and no result request, so
                // returning from it does not refresh the counts.
                Intent intent = new Intent(getApplicationContext(), QuickText.class);
                startActivity(intent);
                break;

            case R.id.btnHardwareDetail:
                btnHardwareDetailClick();
                break;

            case R.id.btnBattery:
                btnBatteryClick();
                break;

            case R.id.btnSpeedTest:
                btnSpeedTestClick();
                break;

        }
    }

    /**
     * The speed test, hardware details and battery screens use plain startActivity, so coming back
     * from them does not trigger bindProgress.
     */
    public void btnSpeedTestClick() {
        // When an ad is ready, the listener is given the destination class and the ad is shown
        // instead of starting the screen here.
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, SpeedTest.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(TestMenu.this, SpeedTest.class);
            startActivity(intent);
        }
    }

    public void btnHardwareDetailClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, HardwareDetails.class, false);
            mInterstitialAd.show();
        } else {

            Intent intent = new Intent(TestMenu.this, HardwareDetails.class);
            startActivity(intent);
        }
    }

    public void btnBatteryClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, BatteryInfoDisplay.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), BatteryInfoDisplay.class);
            startActivity(intent);
        }
    }

    /**
     * Test screens are started for a result with request code 0, which onActivityResult uses to
     * recount; the ad path hands the class to the listener instead.
     */
    public void btnScreenClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, ScreenTest.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), ScreenTest.class);
            startActivityForResult(intent, 0);
        }
    }

    public void btnSoundClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, SoundTest.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), SoundTest.class);
            startActivityForResult(intent, 0);
        }
    }

    public void btnMotionClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, MotionTest.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), MotionTest.class);
            startActivityForResult(intent, 0);
        }
    }

    public void btnConnectivityClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, ConnectivityTest.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), ConnectivityTest.class);
            startActivityForResult(intent, 0);
        }
    }

    public void btnHardwareClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, HardwareTest.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), HardwareTest.class);
            startActivityForResult(intent, 0);
        }
    }

    public void btnCameraClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, CameraTest.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), CameraTest.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * The report screen is also started with request code 0, so returning from it refreshes the
     * counts.
     */
    public void btnReportClick() {
        if (mInterstitialAd.isLoaded()) {
            interstitial.adListener(TestMenu.this, mInterstitialAd, Report.class, false);
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), Report.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Closes the menu and returns to whichever activity is below it on the back stack.
     */
    public void btnBackClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; any result code, including a cancel, triggers a
        // recount.
        if (requestCode == 0) {
            bindProgress();
        }
    }

    /**
     * Reads the test rows and tallies, per category, the total, the status 1 count and the status
     * 2 count, then writes the labels, rings and icons; the database is opened and closed on every
     * call.
     */
    public void bindProgress() {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        // The database is closed right after the fetch, so all later work uses only the in-memory
        // list.
        testList = databaseAccess.getTestList(Global.getCurrentDate());
        databaseAccess.close();

        int screenValueTotal = 0;
        int screenValuePassed = 0;
        int screenValueFailed = 0;

        int soundValueTotal = 0;
        int soundValuePassed = 0;
        int soundValueFailed = 0;

        int motionValueTotal = 0;
        int motionValuePassed = 0;
        int motionValueFailed = 0;

        int connectivityValueTotal = 0;
        int connectivityValuePassed = 0;
        int connectivityValueFailed = 0;

        int hardwareValueTotal = 0;
        int hardwareValuePassed = 0;
        int hardwareValueFailed = 0;

        int cameraValueTotal = 0;
        int cameraValuePassed = 0;
        int cameraValueFailed = 0;

        // Each row is matched by its exact, case-sensitive category name. A row whose category
        // matches none of the six names is ignored, and a status other than 1 or 2 counts only
        // toward the total.
        for (int i = 0; i < testList.size(); i++) {
            if (testList.get(i).getParentCategory().equals("Screen")) {
                screenValueTotal = screenValueTotal + 1;
                if (testList.get(i).getStatus() == 1) {
                    screenValuePassed = screenValuePassed + 1;
                }
                if (testList.get(i).getStatus() == 2) {
                    screenValueFailed = screenValueFailed + 1;
                }

            }
            if (testList.get(i).getParentCategory().equals("Sound")) {
                soundValueTotal = soundValueTotal + 1;
                if (testList.get(i).getStatus() == 1) {
                    soundValuePassed = soundValuePassed + 1;
                }
                if (testList.get(i).getStatus() == 2) {
                    soundValueFailed = soundValueFailed + 1;
                }
            }
            if (testList.get(i).getParentCategory().equals("Motion")) {
                motionValueTotal = motionValueTotal + 1;
                if (testList.get(i).getStatus() == 1) {
                    motionValuePassed = motionValuePassed + 1;
                }
                if (testList.get(i).getStatus() == 2) {
                    motionValueFailed = motionValueFailed + 1;
                }
            }
            if (testList.get(i).getParentCategory().equals("Connectivity")) {
                connectivityValueTotal = connectivityValueTotal + 1;
                if (testList.get(i).getStatus() == 1) {
                    connectivityValuePassed = connectivityValuePassed + 1;
                }
                if (testList.get(i).getStatus() == 2) {
                    connectivityValueFailed = connectivityValueFailed + 1;
                }
            }
            if (testList.get(i).getParentCategory().equals("Hardware")) {
                hardwareValueTotal = hardwareValueTotal + 1;
                if (testList.get(i).getStatus() == 1) {
                    hardwareValuePassed = hardwareValuePassed + 1;
                }
                if (testList.get(i).getStatus() == 2) {
                    hardwareValueFailed = hardwareValueFailed + 1;
                }
            }
            if (testList.get(i).getParentCategory().equals("Camera")) {
                cameraValueTotal = cameraValueTotal + 1;
                if (testList.get(i).getStatus() == 1) {
                    cameraValuePassed = cameraValuePassed + 1;
                }
                if (testList.get(i).getStatus() == 2) {
                    cameraValueFailed = cameraValueFailed + 1;
                }
            }
        }


        // Example: 4 screen rows with 3 at status 1 give the label "3/4".
        tvScreenCount.setText(screenValuePassed + "/" + screenValueTotal);
        tvSoundCount.setText(soundValuePassed + "/" + soundValueTotal);
        tvMotionCount.setText(motionValuePassed + "/" + motionValueTotal);
        tvConnectivityCount.setText(connectivityValuePassed + "/" + connectivityValueTotal);

        // The fingerprint test is left out of the hardware total when it cannot be run
        if (isFingerNotAvailable == true && hardwareValueTotal > 0) {
            // Example: 5 hardware rows, 3 at status 1, no usable fingerprint sensor: the label
            // reads "3/4". The total then goes back to 5 because the ring code below subtracts one
            // on its own.
            hardwareValueTotal = hardwareValueTotal - 1;
            tvHardwareCount.setText(hardwareValuePassed + "/" + hardwareValueTotal);
            hardwareValueTotal = hardwareValueTotal + 1;
        } else {
            tvHardwareCount.setText(hardwareValuePassed + "/" + hardwareValueTotal);
        }

        // The flash test is left out of the camera total on devices without a flash
        if (hasFlash == false && cameraValueTotal > 0) {
            // The camera label uses the same temporary decrement; the restore keeps
            // cameraValueTotal as the raw row count for the ring code.
            cameraValueTotal = cameraValueTotal - 1;
            tvCameraCount.setText(cameraValuePassed + "/" + cameraValueTotal);
            cameraValueTotal = cameraValueTotal + 1;
        } else {
            tvCameraCount.setText(cameraValuePassed + "/" + cameraValueTotal);
        }

        // Rings and icons drawn for an earlier count start again from their layout default.
        for (CircleProgressbar progress : new CircleProgressbar[]{progressScreen, progressSound, progressMotion,
                progressConnectivity, progressHardware, progressCamera}) {
            progress.setProgress(0);
        }
        for (ImageView status : new ImageView[]{screenStatus, soundStatus, motionStatus,
                connectivityStatus, hardwareStatus, cameraStatus}) {
            // Later branches only overwrite these defaults, so the last write wins in the order
            // clock, then checked, then triangle.
            status.setImageResource(R.drawable.ic_clock);
        }

        // A category with no passes keeps the zero ring and the clock icon. Passes only grow
        // alongside the total, so here the divisor is positive. Integer division truncates: 2 of 3
        // gives 66.
        if (screenValuePassed != 0) {
            progressScreen.setProgress(screenValuePassed * 100 / screenValueTotal);
            // The checked icon needs every counted test passed; a ring with no passes shows the
            // layout default icon.
            if (screenValuePassed == screenValueTotal) {
                screenStatus.setImageResource(R.drawable.ic_checked);
            }
        }

        if (soundValuePassed != 0) {
            progressSound.setProgress(soundValuePassed * 100 / soundValueTotal);
            if (soundValuePassed == soundValueTotal) {
                soundStatus.setImageResource(R.drawable.ic_checked);
            }
        }

        if (motionValuePassed != 0) {
            progressMotion.setProgress(motionValuePassed * 100 / motionValueTotal);
            if (motionValuePassed == motionValueTotal) {
                motionStatus.setImageResource(R.drawable.ic_checked);
            }
        }

        if (connectivityValuePassed != 0) {
            progressConnectivity.setProgress(connectivityValuePassed * 100 / connectivityValueTotal);
            if (connectivityValuePassed == connectivityValueTotal) {
                connectivityStatus.setImageResource(R.drawable.ic_checked);
            }
        }

        // With the fingerprint test excluded, the percentage uses the total minus one: 3 passes
        // out of 5 rows give 3*100/4 = 75 instead of 60.
        if (hardwareValuePassed != 0) {
            if (isFingerNotAvailable == true) {
                progressHardware.setProgress(hardwareValuePassed * 100 / (hardwareValueTotal - 1));
            } else {
                progressHardware.setProgress(hardwareValuePassed * 100 / hardwareValueTotal);
            }

            // The checked icon compares against the same reduced total, so 4 passes out of 5 rows
            // count as complete when no fingerprint sensor is usable.
            if (isFingerNotAvailable == true) {
                if (hardwareValuePassed == (hardwareValueTotal - 1)) {
                    hardwareStatus.setImageResource(R.drawable.ic_checked);
                }
            } else {
                if (hardwareValuePassed == hardwareValueTotal) {
                    hardwareStatus.setImageResource(R.drawable.ic_checked);
                }
            }
        }

        // Mirrors the hardware logic, with the missing flash taking the place of the missing
        // fingerprint sensor.
        if (cameraValuePassed != 0) {
            if (hasFlash == false) {
                progressCamera.setProgress(cameraValuePassed * 100 / (cameraValueTotal - 1));
            } else {
                progressCamera.setProgress(cameraValuePassed * 100 / cameraValueTotal);
            }

            if (hasFlash == false) {
                if (cameraValuePassed == (cameraValueTotal - 1)) {
                    cameraStatus.setImageResource(R.drawable.ic_checked);
                }
            } else {
                if (cameraValuePassed == cameraValueTotal) {
                    cameraStatus.setImageResource(R.drawable.ic_checked);
                }
            }
        }

        // Failure checks come last, so a single status 2 row replaces a checked or clock icon with
        // the triangle, even where the reduced total already counts as complete.
        if (screenValueFailed > 0) {
            screenStatus.setImageResource(R.drawable.ic_triangle);
        }
        if (soundValueFailed > 0) {
            soundStatus.setImageResource(R.drawable.ic_triangle);
        }
        if (motionValueFailed > 0) {
            motionStatus.setImageResource(R.drawable.ic_triangle);
        }
        if (connectivityValueFailed > 0) {
            connectivityStatus.setImageResource(R.drawable.ic_triangle);
        }
        if (hardwareValueFailed > 0) {
            hardwareStatus.setImageResource(R.drawable.ic_triangle);
        }
        if (cameraValueFailed > 0) {
            cameraStatus.setImageResource(R.drawable.ic_triangle);
        }
    }


    /** Ads Start coding - Native Ads and Intertestial Ads */
    @Override
    protected void onResume() {
        // Each resume recreates the interstitial and reruns the consent check, so an ad shown
        // earlier is replaced by a fresh load.
        super.onResume();
        try {


            // FastSave is initialised before AdMobConsent reads its stored flags through
            // getInstance.
            FastSave.init(TestMenu.this);

            /*** Google Ads Start Coding */
            google_banner_activity = TestMenu.this;
            mInterstitialAd = new InterstitialAd(TestMenu.this);
            AdMobConsent();
            /*** Google Ads End Coding */


        } catch (Exception ex) {
            // Any setup failure is shown as a long toast with the exception text and printed to
            // standard output, and the activity keeps running.
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    private void AdMobConsent() {
        // Offline, the native ad placeholder is hidden and nothing loads. Online, a stored EEA
        // flag without stored consent starts the consent process instead of loading ads. Every
        // other online case builds the banner request and loads the native and interstitial ads.
        boolean network = AppHelper.isOnline(TestMenu.this);

        if (network) {
            if (FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false)) {
                if (FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false)) {
                    LoadAd();
                    NativeLoad();
                    InterstitialLoad();
                } else {
                    AppHelper.DoConsentProcess(TestMenu.this, google_banner_activity);
                }
            } else {
                LoadAd();
                NativeLoad();
                InterstitialLoad();
            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" is the AdMob flag for non-personalized ads; it is
            // attached only when the stored preference asks for them.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                // Without that preference a plain request is built; either way the result is kept
                // in banner_adRequest.
                banner_adRequest = new AdRequest.Builder().build();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void NativeLoad() {
        natAds.initializeAd(TestMenu.this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // The native ad view is inflated with no parent and passed, together with the placeholder
        // frame, to refreshAd.
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        natAds.refreshAd(TestMenu.this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }

    public void InterstitialLoad() {
        // Starts loading into the interstitial created in onResume; until that load completes,
        // isLoaded returns false and clicks open screens directly.
        interstitial.loadAd(mInterstitialAd, AppClass.admob_interstial_ad_id);
    }
    /** Ads End coding - Native Ads and Intertestial Ads */

}

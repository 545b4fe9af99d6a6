/*
 * Motion-sensor hub screen that shows a pass, fail or pending icon for the accelerometer, compass
 * and gyroscope tests and launches each test screen. The icons come from bindImages, which reads
 * today's test rows through DatabaseAccess. It runs once in onCreate and again whenever a launched
 * test returns with request code 1, so the icons are re-read from the database after each test
 * closes. Leaving the screen goes through backPress, which hands a result intent back to the
 * caller. On each resume, connectivity and consent checks decide whether a native ad is loaded
 * into the placeholder.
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
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.AccelerometerTest;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.CompassTest;
import com.telvoto.apps.mobile.hardware.test.application.MotionDir.GyroscopeTest;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.ArrayList;
import java.util.List;

public class MotionTest extends AppCompatActivity implements View.OnClickListener {
    ImageView btnBack;
    ImageView accStatus, compassStatus, gyroscopeStatus;

    CardView btnAccelerometer, btnCompass, btnGyroscope;
    /**
     * Holds the rows from the most recent bindImages call; each call replaces the whole list
     * rather than appending to it.
     */
    List<HardwareTestModel> testList = new ArrayList<>();

    //GOOGLE ADS VARIABLES
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    FrameLayout frameLayout;
    NativeAds natAds = new NativeAds();
    Activity google_banner_activity = null;
    AdRequest banner_adRequest;

    //GOOGLE ADS VARIABLES END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        ThemeMode themeMode = new ThemeMode(MotionTest.this);

        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_test);
        accStatus = findViewById(R.id.accStatus);
        compassStatus = findViewById(R.id.compassStatus);
        gyroscopeStatus = findViewById(R.id.gyroscopeStatus);


        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnAccelerometer = findViewById(R.id.btnAccelerometer);
        btnAccelerometer.setOnClickListener(this);

        btnCompass = findViewById(R.id.btnCompass);
        btnCompass.setOnClickListener(this);

        btnGyroscope = findViewById(R.id.btnGyroscope);
        btnGyroscope.setOnClickListener(this);

        // Icons are filled only after the three status ImageViews have been found above. If a
        // sensor has no row, its icon stays as the layout draws it.
        bindImages();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back arrow and all three cards, dispatching on the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.btnBack:
                btnBackClick();
                break;
            case R.id.btnAccelerometer:
                btnAccelerometerClick();
                break;
            case R.id.btnCompass:
                btnCompassClick();
                break;
            case R.id.btnGyroscope:
                btnGyroscopeClick();
                break;
        }
    }

    public void btnBackClick() {
        backPress();
    }

    /**
     * Each test is started for a result with request code 1, so its return triggers bindImages in
     * onActivityResult.
     */
    public void btnAccelerometerClick() {
        Intent i = new Intent(getApplicationContext(), AccelerometerTest.class);
        startActivityForResult(i, 1);
    }

    public void btnCompassClick() {
        Intent i = new Intent(getApplicationContext(), CompassTest.class);
        startActivityForResult(i, 1);
    }

    public void btnGyroscopeClick() {
        Intent i = new Intent(getApplicationContext(), GyroscopeTest.class);
        startActivityForResult(i, 1);
    }


    /**
     * Any return with request code 1 refreshes the icons, whether the test reported OK, cancelled
     * or sent nothing, because resultCode and data are not inspected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            bindImages();
        }
    }

    // Status 1 = passed, 2 = failed, anything else = not yet tested
    public void bindImages() {
        // The database is opened just for this read and closed before the loop, so the list is
        // processed after the connection is released. Rows are filtered by
        // Global.getCurrentDate(), so results from earlier days do not show here.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();

        testList = databaseAccess.getTestList(Global.getCurrentDate());

        databaseAccess.close();
        for (int i = 0; i < testList.size(); i++) {
            // Only rows whose parent category is exactly Motion count, and the child name must
            // match Accelerometer, Compass or Gyroscope exactly; any other name falls through the
            // switch untouched. If two rows share a name, the later one in the list wins. For
            // example, a Compass row with status 2 sets ic_cancel, and one with status 0 sets
            // ic_clock.
            if (testList.get(i).getParentCategory().equals("Motion")) {
                switch (testList.get(i).getChildName()) {
                    case "Accelerometer":
                        if (testList.get(i).getStatus() == 1) {
                            accStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            accStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            accStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                    case "Compass":
                        if (testList.get(i).getStatus() == 1) {
                            compassStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            compassStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            compassStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                    case "Gyroscope":
                        if (testList.get(i).getStatus() == 1) {
                            gyroscopeStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            gyroscopeStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            gyroscopeStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                }

            }
        }
    }

    /**
     * The system back key and the on-screen back arrow both end in backPress, so the caller gets
     * the same result either way.
     */
    @Override
    public void onBackPressed() {
        backPress();
    }

    public void backPress() {
        // Returns RESULT_CANCELED with the extra LOAD set to load to the activity that started
        // this one for a result, then finishes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOAD", "load");
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    // GOOGLE ADS CODE START
    @Override
    protected void onResume() {
        super.onResume();
        // FastSave is initialised on every resume before AdMobConsent reads through
        // FastSave.getInstance(). Any exception here is shown as a long toast and printed, and the
        // screen stays up.
        try {
            // Google Ads
            FastSave.init(MotionTest.this);

            google_banner_activity = this;

            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    private void AdMobConsent() {
        // Offline, the ad placeholder is hidden. Online, ads load unless the EEA flag is set and
        // consent has not been stored, in which case AppHelper runs the consent process. Both
        // flags default to false, so a device with nothing saved is treated as non-EEA.
        boolean isInternetPresent = AppHelper.isOnline(this);

        if (isInternetPresent) {
            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (EEA_USER) {
                // user is from EEA region
                boolean isAdsConsentSet = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (isAdsConsentSet) {
                    LoadAd();
                    NativeLoad();
                } else {
                    // show consent dialog
                    AppHelper.DoConsentProcess(MotionTest.this, google_banner_activity);
                }
            } else {
                // user is NOT from EEA region
                // we can display admob ads now
                LoadAd();
                NativeLoad();
            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only builds the request into banner_adRequest. The extras bundle is added only when the
     * non-personalized flag is stored as true, and failures are just printed.
     */
    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (SHOW_NON_PERSONALIZE_ADS) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NativeLoad() {

        // NativeAds is initialised first, then given the placeholder and a newly inflated
        // ad_unified view to fill for the native ad unit in AppClass.
        natAds.initializeAd(this);

        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
    // GOOGLE ADS CODE END
}

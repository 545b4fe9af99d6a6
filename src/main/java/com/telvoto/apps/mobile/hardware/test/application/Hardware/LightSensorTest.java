/*
 * Runs an on-screen light sensor check. When the activity is created it applies the saved day or
 * night theme, listens to the default light sensor and shows each reading. The first time a
 * reading drops below 5, it records a pass for "Light sensor" in the database and opens a success
 * dialog whose next button moves on to ChargerTest. The isOpen flag links the sensor callback and
 * that outcome, so the pass is written and the dialog shown only once per activity. On every
 * resume, ads load after an online check and a stored consent check, and the system back action
 * hands a result to the caller.
 */
package com.telvoto.apps.mobile.hardware.test.application.Hardware;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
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
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

/**
 * Serves as its own click listener, so the back button in the layout is handled by onClick below.
 */
public class LightSensorTest extends AppCompatActivity implements View.OnClickListener {

    // Views
    TextView textLIGHT_reading, textLIGHT_available;
    ImageView btnBack;
    LottieAnimationView lottieAnimationView;
    /**
     * Stays 0 until the first passing reading and becomes 1 afterwards, so later dark readings
     * neither write to the database again nor open a second dialog. Nothing in this class sets it
     * back to 0.
     */
    int isOpen=0;
//////////////////////////////////////////////////////////////Ads
    AdRequest banner_adRequest;
    /**
     * Created with the activity and reused by each NativeLoad call on every resume.
     */
    NativeAds natAds = new NativeAds();
    UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;
    /**
     * Assigned in onResume and passed to the consent process. It is null until the first resume.
     */
    Activity google_banner_activity= null;
    FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //////////////////////////////////////////////////////////////Theme Mode Implementation
        ThemeMode themeMode = new ThemeMode(LightSensorTest.this);
        // The theme has to be chosen before super.onCreate and setContentView so that the inflated
        // views take the dark or light styles.
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_sensor_test);


        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Get views
        textLIGHT_available = findViewById(R.id.LIGHT_available);
        textLIGHT_reading = findViewById(R.id.LIGHT_reading);

        // Sensor Manager
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Light Sensor
        Sensor light_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // On a device without a light sensor no listener is registered, so the reading text never
        // changes and no result is recorded.
        if (light_sensor != null) {
            sensorManager.registerListener(lightSensorListener, light_sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        lottieAnimationView = findViewById(R.id.animation_view);
        // The animation's images are looked up in this assets folder, so it is set before the JSON
        // animation is loaded.
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setAnimation("sensor.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();
    }


    // Light Sensor
    private final SensorEventListener lightSensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // values[0] is the ambient light level in lux; for example 3.0 is shown as "LIGHT:
                // 3.0".
                textLIGHT_reading.setText("LIGHT: " + event.values[0]);
                // A reading under 5 lux counts as the sensor being covered: 4.9 passes and 5.0
                // does not. The isOpen check makes this branch run at most once.
                if (event.values[0] < 5&&isOpen==0) {
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();

                    // The database is opened only for this single write and closed straight after
                    // it. Status 1 is stored for "Light sensor" with today's date.
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(LightSensorTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(1,"Light sensor", Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                    isOpen=1;

                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The on-screen back button finishes without setting a result, unlike the system back
        // action, which goes through backPress.
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    /**
     * The SensorManager is fetched again here because onCreate kept it only in a local variable.
     */
    @Override
    protected void onDestroy() {
        // The sensor stops with the screen.
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(lightSensorListener);
        super.onDestroy();
    }

    /**
     * Shows a dialog that can't be cancelled, so the user has to press one of its buttons. Try
     * again only dismisses it and leaves isOpen at 1. Next test starts ChargerTest and finishes
     * this screen so it does not stay on the back stack.
     */
    public void onSuccess() {

        // creating object of dialog class
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();

        Button again = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);

        successMsg.setText("The light passed the test");
        nextTestText.setText("Next test is : Charger test");


        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });


        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(getApplicationContext(), ChargerTest.class);
                startActivity(intent);
                finish();

            }
        });

    }


    /**
     * Builds the same two-button dialog as onSuccess, but with the failed layout and a failure
     * message.
     */
    public void onFailed() {

        // creating object of dialog class
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();

        Button again = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);

        successMsg.setText("The light failed the test");
        nextTestText.setText("Next test is : Charger test");
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ChargerTest.class);
                startActivity(intent);
                finish();

            }
        });

    }


    @Override
    public void onBackPressed() {
        // Sends the system back action through backPress so that the caller gets a result.
        backPress();
    }

    /**
     * RESULT_FIRST_USER with the LOAD extra is returned to the caller on the system back action.
     */
    public void backPress() {
        Intent resultIntent = new Intent();

        resultIntent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, resultIntent);
        finish();
    }

    protected void onResume() {
        super.onResume();
        //////////////////////////////////////////////////////////////Ads Manager Initialization
        try {
            // FastSave has to be initialised before AdMobConsent reads preferences through
            // FastSave.getInstance(). Any exception from the ad setup is shown as a toast and
            // printed instead of closing the screen.
            FastSave.init(this);
            google_banner_activity=this;
            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());

        }
    }

    private void AdMobConsent(){
        // When offline, all ad work is skipped and the ad placeholder is hidden. EEA users get ads
        // only once consent has been stored; until then the consent process runs instead. Other
        // users get ads straight away.
        if (AppHelper.isOnline(LightSensorTest.this)) {
            boolean isEEA = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (isEEA) {
                if (FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false)) {
                    LoadAd();
                    NativeLoad();
                } else {
                    AppHelper.DoConsentProcess(LightSensorTest.this,google_banner_activity);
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

////////////////////Banner Ad
private void LoadAd() {
    try {
        Bundle extras = new Bundle();
        // In AdMob the npa extra set to "1" requests non-personalised ads. The bundle is attached
        // only when the stored preference for non-personalised ads is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }


    } catch (Exception e) {
        e.printStackTrace();
    }
}
    public void NativeLoad() {
    natAds.initializeAd(LightSensorTest.this);
    frameLayout = findViewById(R.id.fl_adplaceholder);
    // The native ad view is inflated without a parent; refreshAd receives it together with the
    // placeholder frame that it fills.
    adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
    natAds.refreshAd(LightSensorTest.this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
}
}

/*
 * Runs the proximity sensor check with a 10 second limit. onCreate applies the saved theme,
 * registers a listener on the default proximity sensor, posts a timeout on the main thread and
 * notes whether fingerprint hardware with enrolled fingerprints is present. The first reading of 1
 * or less records a pass for "Proximity" and opens the success dialog. If isOpen is still 0 when
 * the timeout fires, a failure is recorded and the failure dialog opens. The fingerprint flag
 * decides whether the dialogs lead on to FingerprintTest or back to the caller.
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
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
public class ProximityTest extends AppCompatActivity implements View.OnClickListener {

    TextView txtProximity;
    Sensor myProximitySensor;
    SensorManager mySensorManager;

    // Views
    ImageView btnBack;
    /**
     * Both are kept in fields so that backPress can remove the pending timeout before the screen
     * closes.
     */
    Handler handler;
     Runnable timeoutRunnable;
    LottieAnimationView lottieAnimationView;

    /**
     * 0 while no pass has been accepted and 1 after one. The sensor listener and the timeout act
     * only while it is 0, and try again in either dialog sets it back to 0.
     */
    int isOpen=0;
    /**
     * Becomes true only on API 23 and above when there is no fingerprint manager, no fingerprint
     * hardware or no enrolled fingerprint. On older devices it stays false, so the dialogs still
     * offer FingerprintTest.
     */
    boolean isFingerNotAvailable=false;

    AdRequest banner_adRequest;
    NativeAds natAds = new NativeAds();
    UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;
  Activity google_banner_activity= null;
    FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //////////////////////////////////////////////////////////////Theme Mode Implementation
        ThemeMode themeMode = new ThemeMode(ProximityTest.this);
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views take its styles.
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proximity_test);

        btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(this);

        // Get an instance of the
        // SensorManager
        txtProximity = findViewById(R.id.txtProximity);
        mySensorManager = (SensorManager)
                getSystemService(Context.SENSOR_SERVICE);

        // Proximity Sensor
        myProximitySensor = mySensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Without a proximity sensor no listener is registered, so only the timeout can produce a
        // result.
        if (myProximitySensor == null) {
            txtProximity.setText("No Proximity Sensor!");
        } else {
            mySensorManager.registerListener(proximitySensorEventListener,
                    myProximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        handler= new Handler();
      // The runnable runs once, 10000 ms after onCreate, on the thread that created the handler.
      // If no pass has set isOpen to 1 by then, status 2 is written for "Proximity" and the
      // failure dialog opens. After a pass it does nothing.
      handler.postDelayed(timeoutRunnable=new Runnable() {
          @Override
          public void run() {
              if (isOpen==0) {
                  DatabaseAccess databaseAccess = DatabaseAccess.getInstance(ProximityTest.this);
                  databaseAccess.open();
                  databaseAccess.updateTest(2, "Proximity", Global.getCurrentDate());
                  databaseAccess.close();
                  onFailed();
              }
          }
      },10000); // 10000 milliseconds = 10 sec



        // FingerprintManager exists only from API 23 (M), so older devices skip this lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);


            // In either case the dialogs' next button returns to the caller instead of opening
            // FingerprintTest.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()){
                // Device doesn't support fingerprint authentication
                isFingerNotAvailable=true;


            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                // User hasn't enrolled any fingerprints to authenticate with
                isFingerNotAvailable=true;

            }

        }


        lottieAnimationView = findViewById(R.id.animation_view);
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setAnimation("sensor.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();

    }


    @Override
    public void onClick(View v) {
        // The on-screen back button also goes through backPress, so the timeout is cancelled and
        // the caller receives a result.
        if (v.getId() == R.id.btnBack) {
           backPress();
        }
    }

    /**
     * mySensorManager is kept in a field so that the same manager that registered the listener
     * also unregisters it.
     */
    @Override
    protected void onDestroy() {
        // The sensor stops with the screen.
        mySensorManager.unregisterListener(proximitySensorEventListener);
        super.onDestroy();
    }

    // Proximity Sensor Event Listener
    SensorEventListener proximitySensorEventListener
            = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // The listener is registered only for the proximity sensor, and this check keeps any
            // other event type out of the text and the result.
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // A reading of 1 or less counts as something close to the sensor: 0.0 can pass,
                // while 5.0 only updates the displayed value.
                if (event.values[0] <= 1) {
                    txtProximity.setText(String.valueOf(event.values[0]));
                    // Only the first near reading while isOpen is 0 stores status 1 and opens the
                    // dialog; later near readings just refresh the text.
                    if (isOpen==0){
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(ProximityTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(1,"Proximity", Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                        isOpen=1;

                    }
                } else {
                    txtProximity.setText(String.valueOf(event.values[0]));
                }
            }

        }
    };



    /**
     * Opens a dialog that can't be cancelled. When fingerprints are unavailable, the next button
     * is relabelled Back, the next-test line is blanked and the button returns to the caller.
     * Otherwise the button opens FingerprintTest and finishes this screen.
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

        if (isFingerNotAvailable) {
            nextTest.setText("Back");
        }

            successMsg.setText("The proximity passed the test");
            if (isFingerNotAvailable) {
                nextTestText.setText("");
            } else {
                nextTestText.setText("next test is: FingerPrint Test");
            }

        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
               // Clearing the flag re-arms the sensor listener, so another near reading records a
               // pass and opens this dialog again.
               isOpen=0;

            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFingerNotAvailable) {
                    // The dialog is dismissed before the activity finishes so that its window is
                    // not left attached to a finishing screen.
                    dialog.dismiss();
                    backPress();
                } else {


                    Intent intent = new Intent(getApplicationContext(), FingerprintTest.class);
                    startActivity(intent);
                    finish();

                }
            }
        });

    }
    /**
     * Called from the timeout. It matches onSuccess, including the fingerprint-dependent next
     * button, but uses the failed layout and message.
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

        if (isFingerNotAvailable) {
            nextTest.setText("Back");
        }

        successMsg.setText("The proximity failed the test");
        if (isFingerNotAvailable) {
            nextTestText.setText("");
        } else {
            nextTestText.setText("next test is: FingerPrint Test");
        }
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
               // The timeout has already run and is not posted again, so after this reset only a
               // near reading can produce a further result.
               isOpen=0;

            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFingerNotAvailable) {
                    dialog.dismiss();
                    backPress();
                } else {


                    Intent intent = new Intent(getApplicationContext(), FingerprintTest.class);
                    startActivity(intent);
                    finish();

                }
            }
        });

    }



    @Override
    public void onBackPressed() {
            backPress();
    }

    public void backPress() {
        // Removing the pending timeout first stops it from writing a failure or opening a dialog
        // after the user has chosen to leave.
        handler.removeCallbacks(timeoutRunnable);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("LOAD","load");
        // RESULT_FIRST_USER with the LOAD extra is what the caller receives.
        setResult(RESULT_FIRST_USER,resultIntent);
        finish();
    }
    /**
     * Runs on every resume, including when the screen comes back from another activity, so the ad
     * setup is repeated each time. FastSave is initialised first because AdMobConsent reads
     * through it.
     */
    protected void onResume(){
        super.onResume();
        //////////////////////////////////////////////////////////////Ads Manager Initialization
        try {
            FastSave.init(this);
            google_banner_activity=this;
            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());

        }
    }
    private void AdMobConsent(){
        // With no connection the ad placeholder is hidden and nothing loads. EEA users get ads
        // only after consent has been stored; otherwise the consent process starts. All other
        // users load ads directly.
        if (AppHelper.isOnline(ProximityTest.this)) {
            boolean isEEA = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (isEEA) {
                if (FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false)) {
                    LoadAd();
                    NativeLoad();
                } else {
                    AppHelper.DoConsentProcess(ProximityTest.this,google_banner_activity);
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
            // The npa extra set to "1" requests non-personalised AdMob ads. It is attached only
            // when that stored preference is true; otherwise a plain request is built.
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
        natAds.initializeAd(ProximityTest.this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // The ad layout is inflated without a parent and handed to refreshAd along with the
        // placeholder frame it fills.
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(ProximityTest.this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}

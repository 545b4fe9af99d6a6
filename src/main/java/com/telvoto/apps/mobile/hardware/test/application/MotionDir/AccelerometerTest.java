/*
 * Passes the accelerometer check once the device has been moved along both x and y, and fails it
 * if no pass has been recorded within 8 seconds of the screen being created. Readings arrive in
 * onSensorChanged only while the activity is resumed, and each reading is compared with the one
 * before it. The isOpen flag, set when a pass is recorded, keeps both the sensor callback and the
 * timeout from recording after a pass. A pass writes status 1 and a fail writes status 2 under
 * "Accelerometer", and either result opens a dialog leading to CompassTest. Resuming also loads a
 * native ad when online.
 */
package com.telvoto.apps.mobile.hardware.test.application.MotionDir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import com.telvoto.apps.mobile.hardware.test.application.R;

public class AccelerometerTest extends AppCompatActivity implements SensorEventListener, View.OnClickListener {

    SensorManager sensorManager;
    Sensor sensor;
    /**
     * True until the first reading, which only becomes the baseline.
     */
    boolean start = true;
    float xLast;
    float yLast;
    TextView tv;
    /**
     * Each flag is set to 1 once a large enough change is seen on its axis and is never reset, so
     * the two moves can happen in separate readings and in either order.
     */
    int horizontally = 0;
    int vertically = 0;
    /**
     * Becomes 1 when a pass is recorded; both the timeout and later readings check it.
     */
    int isOpen = 0;
    Activity context;
    ImageView btnBack;
    Handler handler;
    Runnable timeoutRunnable;
    LottieAnimationView lottieAnimationView;

    NativeAds natAds = new NativeAds();
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    FrameLayout frameLayout;
    AdRequest banner_adRequest;

    Activity google_banner_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accelerometer_test);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tv = findViewById(R.id.txtview);
        context = AccelerometerTest.this;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Fail the test if no movement is detected within 8 seconds
        handler = new Handler();
        // The runnable is kept in timeoutRunnable so onDestroy, backPress and the back icon can
        // cancel it; the window starts once here and is not restarted on resume.
        handler.postDelayed(timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (isOpen == 0) {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(AccelerometerTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(2, "Accelerometer", Global.getCurrentDate());
                    databaseAccess.close();
                    // A fail leaves isOpen at 0, so movement after the fail dialog can still
                    // record a pass.
                    onFailed();
                }
            }
        }, 8000);

        lottieAnimationView = findViewById(R.id.animation_view);
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setAnimation("motion.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();
    }

    @Override
    protected void onDestroy() {
        // A timeout still pending is dropped with the screen.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering while paused stops readings when the screen is not in front; onResume
        // registers the listener again.
        sensorManager.unregisterListener(this, sensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];

        if (start) {
            xLast = x;
            yLast = y;
            start = false;
        } else {
            // Deltas are taken between consecutive readings, not from the first one, so a slow
            // tilt spread over many readings may never count.
            float dX = xLast - x;
            float dY = yLast - y;

            // Halving the square and then taking the root means an axis counts when its change
            // exceeds the square root of 2, about 1.41 m/s². For example, x going from 0.2 to 2.0
            // gives 3.24 / 2 = 1.62, whose root of about 1.27 counts.
            dX = dX * dX / 2;
            dY = dY * dY / 2;


            if (Math.sqrt(dX) > 1) {
                tv.setText("The device is moved horizontally.");
                horizontally = 1;
            }
            if (Math.sqrt(dY) > 1) {
                vertically = 1;
                // When both axes cross in the same reading, the vertical message is the one left
                // showing.
                tv.setText("The device is moved vertically.");
            }
            if ((horizontally == 1) && (vertically == 1)) {
                if (isOpen == 0) {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(AccelerometerTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(1, "Accelerometer", Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                }
                // Set after the first pass, so later readings that still satisfy both flags do not
                // write again or open another dialog.
                isOpen = 1;

            }
            xLast = x;
            yLast = y;
        }
    }


    @Override
    protected void onResume() {
        // The listener is registered on every resume to pair with the unregister in onPause.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
        try {
            FastSave.init(AccelerometerTest.this);
            google_banner_activity = AccelerometerTest.this;

            AdMobConsent();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    private void AdMobConsent() {

        if (AppHelper.isOnline(AccelerometerTest.this)) {
            if (FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false)) {
                boolean isConsentSet = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (isConsentSet) {
                    LoadAd();
                    NativeLoad();
                } else {
                    AppHelper.DoConsentProcess(AccelerometerTest.this, google_banner_activity);
                }
            } else {
                LoadAd();
                NativeLoad();
            }
        } else {
            // Offline, the native ad placeholder is hidden.
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            // The request carries the non-personalised extra only when the stored flag is set, and
            // it is kept in banner_adRequest.
            Boolean showNonPersonalizeAd = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (showNonPersonalizeAd) {
                banner_adRequest =
                        new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
            } else {
                banner_adRequest =
                        new AdRequest.Builder()
                                .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NativeLoad() {
        // The native ad view is inflated from ad_unified and handed with the placeholder and the
        // AppClass ad unit id to NativeAds.
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void onSuccess() {
        final Dialog dialog = new Dialog(AccelerometerTest.this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The Accelerometer passed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is : Compass test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only dismisses the dialog; because isOpen stays 1 after a pass, further
                // movement neither records nor reopens it.
                dialog.dismiss();
            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next starts CompassTest and finishes this screen.
                Intent intent = new Intent(getApplicationContext(), CompassTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void onFailed() {
        final Dialog dialog = new Dialog(AccelerometerTest.this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The Accelerometer failed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is : Compass test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only dismisses the dialog; the timeout has already run and is not posted
                // again.
                dialog.dismiss();
            }
        });

        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CompassTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    public void backPress() {
        // Cancelling here keeps the timeout from writing a fail after the user has left.
        handler.removeCallbacks(timeoutRunnable);
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // The back icon cancels the timeout and finishes without the LOAD result that
                // backPress sets.
                handler.removeCallbacks(timeoutRunnable);
                finish();
                break;
        }
    }
}

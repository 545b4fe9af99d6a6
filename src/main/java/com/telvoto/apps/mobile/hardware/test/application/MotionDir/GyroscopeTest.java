/*
 * Runs a motion test on accelerometer readings. If the x and y readings each jump by more than
 * about 1.41 between two events within 8 seconds, it records a pass for "Gyroscope" in the
 * database; otherwise the timeout posted in onCreate records a failure. The listener is registered
 * in onResume and unregistered in onPause, and the same onResume starts the ad consent path that
 * builds a banner request and loads a native ad. The isOpen flag, shared by the sensor callback
 * and the timeout, lets only the first outcome write to the database and show a dialog.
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

public class GyroscopeTest extends AppCompatActivity implements SensorEventListener, View.OnClickListener {


    TextView tv ;
    SensorManager sensorManager;
    /**
     * True only until the first event arrives, and that event becomes the baseline instead of
     * being compared. It is never set back, so after a pause and resume the first new reading is
     * compared with the last one before the pause.
     */
    boolean start = true;
    float xLast ;
    float yLast ;
    Sensor sensor;
    ImageView btnBack;
    Activity context;
    LottieAnimationView lottieAnimationView;
    /**
     * Set to 1 once a large enough change is seen and never cleared, so the x and y movements may
     * come in separate events and in either order.
     */
    int horizontally =0;
    int vertically = 0;
    /**
     * 0 while no pass is recorded and set to 1 after a pass. The timeout checks it, so a pass
     * within 8 seconds blocks the failure write even though the runnable stays posted.
     */
    int isOpen =0;
    Handler handler;
    Runnable timeoutRunnable;

    //FOR ADMOB
    AdRequest banner_adRequest;
    FrameLayout frameLayout;

    NativeAds natAds = new NativeAds();
    UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;


    Activity google_banner_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyroscope_test);
        tv = findViewById(R.id.txtview);
        context = this;
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        // Initializing the sensor manager and accelerometer sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The accelerometer is the sensor this test reads. It is registered in onResume and
        // unregistered in onPause.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        handler = new Handler();



        // Define the timeout runnable
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(isOpen==0) {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(GyroscopeTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(2, "Gyroscope", Global.getCurrentDate());
                    databaseAccess.close();
                    onFailed();
                }
            }
        };
        // After 8 seconds without a pass, status 2 is written for "Gyroscope" and the failure
        // dialog opens. backPress, onClick and onDestroy remove this callback.
        handler.postDelayed(timeoutRunnable, 8000);


        lottieAnimationView =  findViewById(R.id.animation_view);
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
        sensorManager.unregisterListener(this, sensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] and values[1] are the x and y accelerations in m/s².
        float x = event.values[0];
        float y = event.values[1];

        if(start) {

            xLast = x;
            yLast = y;
            start = false;


        } else {

            float changeInX = xLast - x;
            float changeInY = yLast - y;


            // sqrt(c*c/2) equals |c|/√2, so the check passes only when |c| is above about 1.414. A
            // change from 0.5 to 2.0 gives |c|=1.5 and a result of 1.06, which passes, while a
            // change of 1.2 gives 0.85, which does not.
            double moveInX = Math.sqrt(changeInX*changeInX/2);
            if(moveInX > 1) {

                tv.setText("The device is moved horizontally.");
                horizontally = 1;
            }

            // This is the same test on y. When both pass in one event, the vertical message
            // replaces the horizontal one.
            double moveInY = Math.sqrt(changeInY*changeInY/2);
            if(moveInY > 1) {
                vertically = 1;
                tv.setText("The device is moved vertically.");
            }

            if (horizontally==1  && vertically==1){
                //SAVE TO DB
                if(isOpen==0) {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                    databaseAccess.open();
                    databaseAccess.updateTest(1, "Gyroscope", Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                }
                isOpen=1;
            }

            // Each event is compared with the one just before it, not with the first baseline, so
            // a slow tilt spread over many small steps never counts.
            xLast = x;
            yLast = y;

        }

    }
    /**
     * The dialog can't be cancelled. "Try again" only dismisses it, and because isOpen and both
     * flags stay set after a pass, the test does not run again.
     */
    public void onSuccess() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();

        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        // The second button is relabelled "Back" and leads to backPress, so this screen returns to
        // its caller instead of opening another test.
        nextTest.setText("Back");
        TextView SuccessMsg = dialog.findViewById(R.id.successMsg);
        SuccessMsg.setText("The Gyroscope passed the test");
        TextView NextTestText = dialog.findViewById(R.id.nextTestText);
        NextTestText.setText("");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();

                backPress();


            }
        });

    }

    public void onFailed() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();

        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        nextTest.setText("Back");
        TextView SuccessMsg = dialog.findViewById(R.id.successMsg);
        SuccessMsg.setText("The Gyroscope failed the test");
        TextView NextTestText = dialog.findViewById(R.id.nextTestText);
        NextTestText.setText("");
        // After a failure isOpen is still 0, so once this dialog is dismissed a later pass can
        // still write status 1.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();

                backPress();

            }
        });



    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }



    @Override
    public void onBackPressed() {
        backPress();

    }

    /**
     * The system back key and the Back button of both dialogs use this method. The caller gets
     * RESULT_FIRST_USER with LOAD set to "load".
     */
    public void backPress() {
        handler.removeCallbacks(timeoutRunnable);
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");

        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
    @Override
    public void onClick(View v) {
        // The on-screen back button finishes without calling setResult, unlike backPress, so the
        // caller gets any result set earlier, or RESULT_CANCELED by default.
        if (v.getId() == R.id.btnBack) {
            // stop the pending timeout so it does not fire after the activity is closed
            handler.removeCallbacks(timeoutRunnable);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register the accelerometer listener
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        //load ad
        try{
            //load ads
            FastSave.init(this);
            google_banner_activity = this; //used to display consent info for EU users
            // This runs on every resume, so ads are requested again each time the screen returns.
            // Exceptions from FastSave or the consent path are shown in a toast instead of
            // stopping the activity.
            AdMobConsent();


        }catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());



        }
    }






    //GOOGLE ADS IMPLEMENTATION
    private void AdMobConsent() {
        //check if there is internet,, if yes,, load ad
        if (AppHelper.isOnline(GyroscopeTest.this) == true) {
            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false); //check if shared prefe is saved
            if (EEA_USER) //check if he is from EU,, returns true if shared prefe is set
            {
                //check if consent is set
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false); //check if shared prefe is saved
                // When consent is stored, or the user is not flagged as EEA, the banner request is
                // built and the native ad is loaded. An EEA user without stored consent goes
                // through AppHelper.DoConsentProcess and loads nothing here.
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
            // When offline, the native ad placeholder is hidden so no empty frame stays on screen.
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);

        }//end if no internet is on

    }

    private void LoadAd(){
        try {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" is attached only when the non-personalized flag is set in
            // FastSave, and otherwise a plain request is built. Either request is stored in
            // banner_adRequest.
            extras.putString("npa", "1");

            //check if to show non consent user based addmob ad
            boolean show_non_personalize_ads = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (show_non_personalize_ads == true) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(); //Non Consent user ads will be shown
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }//end if show_non_personalize_ads is false


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void NativeLoad(){

        //INITIALIZE GOOGLE ADMOB ADS HERE
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // The ad layout is inflated with no parent and is handed to refreshAd together with the
        // placeholder frame and the nativeAd field.
        adView = (UnifiedNativeAdView)  getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);

    }


}

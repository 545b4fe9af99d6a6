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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.R;

/**
 * Compass test screen. It passes when the rounded orientation azimuth reads 0, and fails if that
 * has not happened within 6 seconds. A pass writes 1 and a failure writes 2 under "Compass".
 */
public class CompassTest extends AppCompatActivity implements SensorEventListener {

    private ImageView compassImage;
    private SensorManager mSensorManager;

    /**
     * Angle the image was last animated to, stored negated, so the next animation starts where the
     * previous one ended.
     */
    private float currentDegree = 0;
    TextView txtHeading;
    ImageView btnBack;
    /**
     * 0 while the test is undecided, 1 after a pass. It stops the timeout from recording a failure
     * and stops repeated pass writes.
     */
    int isOpen = 0;
    Handler handler;
    Runnable timeoutRunnable;

    //FOR ADMOB
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    Activity google_banner_activity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compass_test);
        compassImage = findViewById(R.id.compassImage);
        txtHeading = findViewById(R.id.txtHeading);
        btnBack = findViewById(R.id.btnBack);

        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });




        handler = new Handler();



        // Define the timeout runnable
         timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Executed after 6 seconds; marks the test as failed if it has not passed yet
                if(isOpen==0) {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(CompassTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(2, "Compass", Global.getCurrentDate());
                    databaseAccess.close();
                    onFailed();
                }
            }
        };
        // Posted only here, so dismissing either dialog does not restart the 6-second window.
        handler.postDelayed(timeoutRunnable, 6000);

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

        // to stop the listener and save battery
       mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // get the angle around the z-axis rotated
        int degree = Math.round(event.values[0]);

        txtHeading.setText(degree + "\u00B0 S");
        // The isOpen check limits the pass to one DB write and one dialog. The heading keeps
        // updating afterwards.
        if (degree==0 && isOpen==0) {
            //SAVE TO DB
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
            databaseAccess.open();
            databaseAccess.updateTest(1,"Compass", Global.getCurrentDate());
            databaseAccess.close();
            isOpen=1;
            // A pass ends the 6-second window, so its timeout can't overwrite it.
            handler.removeCallbacks(timeoutRunnable);
            onSuccess();

        }
        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(210);
        // Keeps the image at the end angle. Without it the image snaps back to 0 after each 210 ms
        // animation.
        ra.setFillAfter(true);
        compassImage.startAnimation(ra);



        // A heading of 90 leaves the image at -90, which becomes the start of the next animation.
        currentDegree = -degree;
    }


    public void onSuccess() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();

        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView SuccessMsg = dialog.findViewById(R.id.successMsg);
        SuccessMsg.setText("The compass passed the test");
        TextView NextTestText = dialog.findViewById(R.id.nextTestText);
        NextTestText.setText("Next Test is: Gyroscope");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the flag lets the next 0 reading pass again. The pass removed the
                // 6-second timeout, so it records no failure.
                isOpen=0;


                dialog.dismiss();

            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();


                Intent intent = new Intent(getApplicationContext(), GyroscopeTest.class);
                startActivity(intent);

                // Finishing removes this screen from the back stack, so returning from the
                // gyroscope test does not land here.
                finish();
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
        TextView SuccessMsg = dialog.findViewById(R.id.successMsg);
        SuccessMsg.setText("The compass failed the test");
        TextView NextTestText = dialog.findViewById(R.id.nextTestText);
        NextTestText.setText("Next Test is: Gyroscope");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                // isOpen is already 0 when this dialog shows. The timeout has run, so afterwards
                // only a 0 reading can record a result.
                isOpen=0;

            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();


                Intent intent = new Intent(getApplicationContext(), GyroscopeTest.class);
                startActivity(intent);

                finish();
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

    public void backPress() {
        // Removing the pending timeout stops it from writing a failure or showing a dialog on a
        // finishing activity.
        handler.removeCallbacks(timeoutRunnable);
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");

        // RESULT_FIRST_USER with extra LOAD="load" goes back to the caller, the same as in the
        // gyroscope test.
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // for the system's orientation sensor registered listeners
       mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
        //load ad
        try{
            //load ads
            FastSave.init(this);
            google_banner_activity = this; //used to display consent info for EU users
            // Runs on every resume. When offline, nothing is loaded.
            AdMobConsent();


        }catch (Exception e)
        {
            // Sensor registration happens before this block, so an ad setup exception only shows a
            // toast and the test keeps running.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());



        }
    }
    //GOOGLE ADS IMPLEMENTATION
    private void AdMobConsent() {
        //check if there is internet,, if yes,, load ad
        if (AppHelper.isOnline(CompassTest.this) == true) {
            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false); //check if shared prefe is saved
            if (EEA_USER) //check if he is from EU,, returns true if shared prefe is set
            {
                //check if consent is set
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false); //check if shared prefe is saved
                if (ADS_CONSENT_SET) {
                    LoadAd(); //consent is already set
                } else {
                    // An EEA user without stored consent goes through the consent process instead
                    // of loading an ad here.
                    AppHelper.DoConsentProcess(CompassTest.this, google_banner_activity);
                }
            } else {
                LoadAd();//load ads since he is not from EU
            }
        }

    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa"="1" extra asks AdMob for non-personalized ads. It is attached only when
            // SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa",  "1");

            //check if to show non consent user based addmob ad
            boolean show_non_personalize_ads = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (show_non_personalize_ads == true) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(); //Non Consent user ads will be shown
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }//end if show_non_personalize_ads is false

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppClass.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The banner is added to ad_banner_layout at full width and wrap-content height.
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, adParams);
            //ENDS ADMOB AD CODE


        } catch (Exception e) {

            // A failed ad load is only printed and leaves the test screen working.
            e.printStackTrace();
        }
    }
    //GOOGLE ADS IMPLEMENTATION ENDS

}

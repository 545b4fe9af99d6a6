/*
 * Opening screen: runs a progress bar, goes full screen, makes sure today's check rows exist in
 * the database and, after eight seconds, hands off to StartActivity. The hand-off shows an
 * interstitial ad first when one has loaded and otherwise starts StartActivity directly. onResume
 * creates the interstitial object and runs the same consent check as the other screens before
 * loading the banner request, native ad and interstitial, so the delayed hand-off relies on
 * onResume having run before it fires. The rows written by addNewRecord carry the category and
 * child names that other screens match exactly.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.InterstitialAds;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.R;
import com.moos.library.HorizontalProgressView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    /**
     * One shared instance from DatabaseAccess.getInstance, opened and closed around each use in
     * addNewRecord.
     */
    DatabaseAccess databaseAccess;

    InterstitialAds interstitial= new InterstitialAds();
    /**
     * Created anew in every onResume and read by the delayed hand-off in onCreate.
     */
    private InterstitialAd mInterstitialAd;

    UnifiedNativeAdView adView;
    AdRequest banner_adRequest;
    NativeAds natAds= new NativeAds();
    FrameLayout frameLayout;
    private UnifiedNativeAd nativeAd;
    Activity google_banner_activity=null;
    // Holds the hand-off to the start screen, which onDestroy removes when the user leaves first.
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        databaseAccess= DatabaseAccess.getInstance(this);

        // Fills from 0 to 100 over 7000 ms, so it completes one second before the 8000 ms
        // hand-off.
        HorizontalProgressView mHpvPreview = findViewById(R.id.pbvBatteryLevel);
        mHpvPreview.setStartProgress(0);
        mHpvPreview.setEndProgress(100);
        mHpvPreview.setProgressDuration(7000);
        mHpvPreview.setTrackEnabled(true);
        mHpvPreview.startProgressAnimation();

        FullScreenAll();

        addNewRecord();

        // Runs once, 8000 ms after onCreate, unless onDestroy clears it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a loaded interstitial, InterstitialAds.adListener gets this activity, the
                // ad, StartActivity.class and false before the ad is shown.
                if (mInterstitialAd.isLoaded()) {
                    interstitial.adListener(MainActivity.this,mInterstitialAd,StartActivity.class,false);
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(MainActivity.this,StartActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        },8000);

    }
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * FLAG_FULLSCREEN hides the status bar; HIDE_NAVIGATION with IMMERSIVE_STICKY hides the
     * navigation bar, which a swipe shows only for a short time.
     */
    public void FullScreenAll(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Adds one row per check for today, all at status 0, but only when no row is stored for today.
     */
    public void addNewRecord(){
        // The last stored date and today's rows are both read in one open session before any
        // writing.
        databaseAccess.open();
        String lastDate=databaseAccess.getLastDate();
        // Any row already stored under Global.getCurrentDate counts as today being seeded, so
        // returning to this screen on the same day adds nothing.
        boolean hasToday=!databaseAccess.getTestList(Global.getCurrentDate()).isEmpty();
        databaseAccess.close();
        try {
            // Parsing then formatting normalizes the stored date to MM-dd-yyyy. An unparseable
            // value throws ParseException, which is caught and leaves today without rows.
            Date d =new SimpleDateFormat("MM-dd-yyyy").parse(lastDate);
            // The normalized last date is only printed; whether rows are added depends only on
            // hasToday.
            String date = new SimpleDateFormat("MM-dd-yyyy").format(d);
            System.out.println(date);
            // New rows are stamped with the current date in the same month-day-year pattern.
            String formattedCurrentDate = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
            if(!hasToday){
                System.out.println("Not equals : "+formattedCurrentDate+"-"+date);

                // Writes 24 rows in one session: four Sound, four Screen, three Motion, six
                // Hardware, four Connectivity and three Camera checks.
                databaseAccess.open();
                //Sound
                databaseAccess.addDailyTest(new HardwareTestModel("Sound","Speaker",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Sound","Earpiece",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Sound","Microphone",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Sound","Headphone",formattedCurrentDate,0));

                //Screen
                databaseAccess.addDailyTest(new HardwareTestModel("Screen","Touch",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Screen","Multi Touch",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Screen","Display",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Screen","Pinch Zoom",formattedCurrentDate,0));

                //Motion
                databaseAccess.addDailyTest(new HardwareTestModel("Motion","Accelerometer",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Motion","Compass",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Motion","Gyroscope",formattedCurrentDate,0));

                //Hardware
                databaseAccess.addDailyTest(new HardwareTestModel("Hardware","Light sensor",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Hardware","Charger",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Hardware","Vibration",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Hardware","Proximity",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Hardware","Hardware Button",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Hardware","Fingerprint",formattedCurrentDate,0));

                //Connectivity
                databaseAccess.addDailyTest(new HardwareTestModel("Connectivity","Wifi",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Connectivity","Cellular",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Connectivity","GPS",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Connectivity","Bluetooth",formattedCurrentDate,0));

                //Camera
                databaseAccess.addDailyTest(new HardwareTestModel("Camera","Front Camera",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Camera","Back Camera",formattedCurrentDate,0));
                databaseAccess.addDailyTest(new HardwareTestModel("Camera","Flash Light",formattedCurrentDate,0));
                databaseAccess.close();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            FastSave.init(this);
            google_banner_activity=this;
            // Replaced on each resume, so a later InterstitialLoad loads into this new object.
            mInterstitialAd = new InterstitialAd(this);

            //Get consent and show ads
            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    /**
     * Same branching as on the other screens, but every path that loads ads also loads the
     * interstitial.
     */
    private void AdMobConsent(){
        // check if the device is online or offline
        boolean online_offline_status=AppHelper.isOnline(this);
        FastSave fastSave = FastSave.getInstance();
        if (online_offline_status){
            boolean EEA_USER=fastSave.getBoolean(AppClass.EEA_USER_KEY,false);

            if (EEA_USER){
                // check whether the consent process was done earlier
                boolean ADS_CONSENT_SET=fastSave.getBoolean(AppClass.ADS_CONSENT_SET_KEY,false);
                if (ADS_CONSENT_SET){
                    LoadAd();
                    NativeLoad();
                    InterstitialLoad();
                }
                else {
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            }else {
                LoadAd();
                NativeLoad();
                InterstitialLoad();
            }
        }else {
            frameLayout=findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the banner request in banner_adRequest, adding the "npa" extras bundle only when the
     * non-personalized flag is stored as true; failures are only logged.
     */
    private void LoadAd(){
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            FastSave fastSave = FastSave.getInstance();
            if(fastSave.getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,false)){
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }else {
                banner_adRequest = new AdRequest.Builder().build();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hands the placeholder frame and a newly inflated native ad view to NativeAds.refreshAd,
     * which loads the native ad into them.
     */
    public void NativeLoad() {
        natAds.initializeAd(this);
        frameLayout=findViewById(R.id.fl_adplaceholder);
        adView=(UnifiedNativeAdView)getLayoutInflater().inflate (R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }

    /**
     * Relies on onResume having already created mInterstitialAd, which the call order in onResume
     * guarantees.
     */
    public void InterstitialLoad() {
        interstitial.loadAd(mInterstitialAd,AppClass.admob_interstial_ad_id);
    }
}

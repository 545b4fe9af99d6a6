/*
 * Shows today's results for six hardware checks (light sensor, charger, proximity, hardware
 * button, vibration and fingerprint) as status icons and opens each check's own screen when its
 * card is tapped. onCreate picks the theme, wires every card and the back arrow to one click
 * handler, hides the fingerprint card on devices that cannot use it, and fills the icons from the
 * database through bindImages. Each test screen is started with request code 1, so
 * onActivityResult calls bindImages again when it returns. onResume checks connectivity and ad
 * consent before loading ads. Leaving through the arrow or the system back key goes through
 * backPress.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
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
import com.telvoto.apps.mobile.hardware.test.application.Hardware.ChargerTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.FingerprintTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.HardwareButtonTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.LightSensorTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.ProximityTest;
import com.telvoto.apps.mobile.hardware.test.application.Hardware.VibrationTest;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A single click listener serves all seven tappable views, and onClick tells them apart by view
 * id.
 */
public class HardwareTest extends AppCompatActivity implements View.OnClickListener{

    /**
     * Status icons set by bindImages, one for each Hardware child name in today's rows; an icon
     * with no matching row keeps whatever the layout sets.
     */
    ImageView lightStatus,chargeStatus,vibrationStatus,hardwareStatus,proximityStatus,fingerStatus;
    CardView btnLightSensor,btnCharger,btnVibration,btnProximity,btnHardwareButton,btnFingerPrint;
    ImageView btnBack;

    /**
     * Replaced with a fresh list from the database on every bindImages call.
     */
    List<HardwareTestModel> testList=new ArrayList<>();

    UnifiedNativeAdView adView;
    AdRequest banner_adRequest;
    NativeAds natAds= new NativeAds();
    FrameLayout frameLayout;
    private UnifiedNativeAd nativeAd;
    /**
     * Set to this activity in onResume and handed to AppHelper.DoConsentProcess as the activity to
     * use for consent.
     */
    Activity google_banner_activity=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Initialize Theme Dark/Light mode
        ThemeMode themeMode = new ThemeMode(this);
        // The theme must be applied before super.onCreate and setContentView so the inflated
        // layout takes its colors from it.
        if (themeMode.getNightModeState()){
            setTheme(R.style.darkTheme);
        }
        else{
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_test);

        lightStatus=findViewById(R.id.lightStatus);
        chargeStatus=findViewById(R.id.chargeStatus);
        vibrationStatus=findViewById(R.id.vibrationStatus);
        hardwareStatus=findViewById(R.id.hardwareStatus);
        proximityStatus=findViewById(R.id.proximityStatus);
        fingerStatus=findViewById(R.id.fingerStatus);


        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnLightSensor= findViewById(R.id.btnLightSensor);
        btnLightSensor.setOnClickListener(this);

        btnCharger= findViewById(R.id.btnCharger);
        btnCharger.setOnClickListener(this);

        btnVibration= findViewById(R.id.btnVibration);
        btnVibration.setOnClickListener(this);

        btnProximity= findViewById(R.id.btnProximity);
        btnProximity.setOnClickListener(this);

        btnHardwareButton= findViewById(R.id.btnHardwareButton);
        btnHardwareButton.setOnClickListener(this);

        btnFingerPrint= findViewById(R.id.btnFingerPrint);
        btnFingerPrint.setOnClickListener(this);

        // The fingerprint card is hidden when the service is missing, no sensor is found or no
        // fingerprint is enrolled; below API 23 no check runs and the card stays visible.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

            // Device doesn't support fingerprint authentication, or has no fingerprint service
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                btnFingerPrint.setVisibility(View.GONE);
            }
            // User hasn't enrolled any fingerprints to authenticate with
            else if (!fingerprintManager.hasEnrolledFingerprints()) {
                btnFingerPrint.setVisibility(View.GONE);
            }

        }

        // Sets the icons from the rows already stored for today before any test has been run on
        // this screen.
        bindImages();

    }

    @Override
    public void onClick(View v) {


        // Any other clicked id matches no case and does nothing.
        switch (v.getId()){
            case R.id.btnBack:btnBackClick();break;
            case R.id.btnCharger:btnChargerClick();break;
            case R.id.btnFingerPrint:btnFingerPrintClick();break;
            case R.id.btnHardwareButton:btnHardwareButtonClick();break;
            case R.id.btnLightSensor:btnLightSensorClick();break;
            case R.id.btnProximity:btnProximityClick();break;
            case R.id.btnVibration:btnVibrationClick();break;

        }


    }

    public void btnBackClick(){
        backPress();
    }

    public void btnLightSensorClick(){
        // Every test screen is started with request code 1, the one code onActivityResult reacts
        // to.
        startActivityForResult(new Intent(getApplicationContext(), LightSensorTest.class),1);
    }

    public void btnFingerPrintClick(){
        startActivityForResult(new Intent(getApplicationContext(), FingerprintTest.class),1);
    }

    public void btnChargerClick(){
        startActivityForResult(new Intent(getApplicationContext(), ChargerTest.class),1);
    }

    public void btnVibrationClick(){
        startActivityForResult(new Intent(getApplicationContext(), VibrationTest.class),1);
    }

    public void btnProximityClick(){
        startActivityForResult(new Intent(getApplicationContext(), ProximityTest.class),1);
    }

    public void btnHardwareButtonClick(){
        startActivityForResult(new Intent(getApplicationContext(), HardwareButtonTest.class),1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not read, so the icons are reloaded after any return with code
        // 1, whether the test passed, failed or was backed out of.
        switch (requestCode){
            case 1:
                bindImages();
                break;
        }

    }

    /**
     * Loads today's rows and maps each Hardware row to one status icon: the child name picks the
     * icon and the status value picks its image.
     */
    public  void bindImages(){
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        // The database is opened only long enough to read the list and is closed before any view
        // is touched.
        databaseAccess.open();
        testList = databaseAccess.getTestList(Global.getCurrentDate());
        databaseAccess.close();
        for (int i = 0; i <testList.size() ; i++) {
            // Rows of other categories, such as Sound or Camera, are skipped.
            if(testList.get(i).getParentCategory().equals("Hardware")){
                int index= -1;
                // Names must match the stored child names exactly, including case and spaces; an
                // unknown name leaves index at -1, which no case below handles, so that row
                // changes no icon.
                switch (testList.get(i).getChildName()){
                    case "Light sensor":index=0;break;
                    case "Charger":index=1;break;
                    case "Proximity":index=2;break;
                    case "Hardware Button":index=3;break;
                    case "Vibration":index=4;break;
                    case "Fingerprint":index=5;break;
                }

                // Status 1 shows the checked image, 2 the cancel image, and any other value (0 for
                // a new row) the clock image; a Charger row with status 2 gives index 1 and sets
                // chargeStatus to ic_cancel.
                switch (index){
                    case 0:
                        if(testList.get(i).getStatus()==1)
                            lightStatus.setImageResource(R.drawable.ic_checked);
                        else if(testList.get(i).getStatus()==2)
                            lightStatus.setImageResource(R.drawable.ic_cancel);
                        else
                            lightStatus.setImageResource(R.drawable.ic_clock);
                        break;

                    case 1:
                        if(testList.get(i).getStatus()==1)
                            chargeStatus.setImageResource(R.drawable.ic_checked);
                        else if(testList.get(i).getStatus()==2)
                            chargeStatus.setImageResource(R.drawable.ic_cancel);
                        else
                            chargeStatus.setImageResource(R.drawable.ic_clock);
                        break;

                    case 2:
                        if(testList.get(i).getStatus()==1)
                            proximityStatus.setImageResource(R.drawable.ic_checked);
                        else if(testList.get(i).getStatus()==2)
                            proximityStatus.setImageResource(R.drawable.ic_cancel);
                        else
                            proximityStatus.setImageResource(R.drawable.ic_clock);
                        break;
                    case 3:
                        if(testList.get(i).getStatus()==1)
                            hardwareStatus.setImageResource(R.drawable.ic_checked);
                        else if(testList.get(i).getStatus()==2)
                            hardwareStatus.setImageResource(R.drawable.ic_cancel);
                        else
                            hardwareStatus.setImageResource(R.drawable.ic_clock);
                        break;
                    case 4:
                        if(testList.get(i).getStatus()==1)
                            vibrationStatus.setImageResource(R.drawable.ic_checked);
                        else if(testList.get(i).getStatus()==2)
                            vibrationStatus.setImageResource(R.drawable.ic_cancel);
                        else
                            vibrationStatus.setImageResource(R.drawable.ic_clock);
                        break;
                    case 5:
                        if(testList.get(i).getStatus()==1)
                            fingerStatus.setImageResource(R.drawable.ic_checked);
                        else if(testList.get(i).getStatus()==2)
                            fingerStatus.setImageResource(R.drawable.ic_cancel);
                        else
                            fingerStatus.setImageResource(R.drawable.ic_clock);
                        break;

                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Both the back arrow and the system back key end up here.
     */
    public void backPress(){
        Intent returnIntent=new Intent();
        returnIntent.putExtra("LOAD","load");
        // The caller gets RESULT_CANCELED with the "LOAD" extra on every exit.
        setResult(RESULT_CANCELED,returnIntent);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // FastSave must be initialized before AdMobConsent calls FastSave.getInstance.
            FastSave.init(this);
            google_banner_activity=this;

            //Get consent and show ads
            AdMobConsent();
        } catch (Exception e) {
            // Any exception from consent or ad setup is shown as a long toast with its text
            // instead of ending the activity.
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    /**
     * Online users outside the EEA get ads at once; EEA users get them only after consent is
     * stored, or else go through the consent flow; offline, the ad placeholder is hidden.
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
                }
                else {
                    // Ads are not loaded on this branch.
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            }else {
                LoadAd();
                NativeLoad();
            }
        }else {
            frameLayout=findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the banner request into banner_adRequest; a failure while building is only logged.
     */
    private void LoadAd(){
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            FastSave fastSave = FastSave.getInstance();
            // When the stored non-personalized flag is true, the request carries the extras bundle
            // with "npa" set to "1" for the AdMob adapter; otherwise it is a plain request.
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
     * Sets up NativeAds, finds the placeholder frame and lets refreshAd load the native ad into a
     * freshly inflated ad view shown in that frame.
     */
    public void NativeLoad() {
        natAds.initializeAd(this);
        frameLayout=findViewById(R.id.fl_adplaceholder);
        // Inflated with no parent, so it is not attached until refreshAd puts it into the frame.
        adView=(UnifiedNativeAdView)getLayoutInflater().inflate (R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}

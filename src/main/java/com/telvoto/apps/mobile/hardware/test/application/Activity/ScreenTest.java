/*
 * Shows the status of four screen tests (touch, multi-touch, display, pinch zoom) and launches
 * each one. Every test is started with request code 1. On return, the activity re-reads today's
 * test records from the database and redraws each status icon. Every resume also runs the ad flow:
 * when online, stored FastSave consent flags decide whether ads load now or a consent process
 * runs; when offline, the ad placeholder is hidden. Leaving by the on-screen back button or the
 * system back key both go through backPress, so the caller always gets the same result.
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
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.DisplayTest;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.MultiTouchTest;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.PitchZoom;
import com.telvoto.apps.mobile.hardware.test.application.ScreenTestDir.TouchTest;

import java.util.ArrayList;
import java.util.List;

public class ScreenTest extends AppCompatActivity implements View.OnClickListener {

    /**
     * One status icon per test, redrawn by bindImages; the four CardViews are the tap targets
     * routed through onClick.
     */
    ImageView btnBack, touchStatus, multiTouchStatus, displayStatus, pinchZoomStatus;
    CardView btnDisplay, btnMultiTouch, btnTouch, btnPinch;
    /**
     * Replaced wholesale on every bindImages call with the rows for the current date.
     */
    List<HardwareTestModel> testList = new ArrayList<>();
    ThemeMode themeMode;
    //NativeAd: native ad fields
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    AdRequest banner_adRequest;
    FrameLayout frameLayout;
    NativeAds natAds = new NativeAds();
    /**
     * Stays null until the first onResume sets it to this activity; AdMobConsent hands it to
     * AppHelper.DoConsentProcess.
     */
    Activity google_banner_activity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView, otherwise the
        // views inflate with the default theme instead of the saved day/night choice.
        themeMode = new ThemeMode(this);
        if(themeMode.getNightModeState()){
            setTheme(R.style.darkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_test);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        touchStatus = findViewById(R.id.touchStatus);
        multiTouchStatus = findViewById(R.id.multiTouchStatus);
        displayStatus = findViewById(R.id.displayStatus);
        pinchZoomStatus = findViewById(R.id.pinchZoomStatus);
        btnDisplay = findViewById(R.id.btnDisplay);
        btnDisplay.setOnClickListener(this);
        btnMultiTouch = findViewById(R.id.btnMultiTouch);
        btnMultiTouch.setOnClickListener(this);
        btnTouch = findViewById(R.id.btnTouch);
        btnTouch.setOnClickListener(this);
        btnPinch = findViewById(R.id.btnPinch);
        btnPinch.setOnClickListener(this);
        // First icon pass; a test with no matching record for today keeps whatever image the
        // layout gives it.
        bindImages();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; only the back button and the four cards have this listener, so no
        // other ids arrive here.
        switch (view.getId()){
            case R.id.btnBack:
                btnBackClick();
                break;
            case R.id.btnDisplay:
                btnDisplayClick();
                break;
            case R.id.btnMultiTouch:
                btnMultiTouchClick();
                break;
            case R.id.btnPinch:
                btnPinchClick();
                break;
            case R.id.btnTouch:
                btnTouchClick();
                break;
        }
    }

    public void btnBackClick(){
        backPress();
    }

    public void btnDisplayClick(){
        // All four tests use request code 1, so onActivityResult cannot tell which test finished
        // and simply refreshes every icon.
        Intent intent = new Intent(getApplicationContext(), DisplayTest.class);
        startActivityForResult(intent, 1);
    }

    public void btnMultiTouchClick(){
        Intent intent = new Intent(getApplicationContext(), MultiTouchTest.class);
        startActivityForResult(intent, 1);
    }

    public void btnTouchClick(){
        Intent intent = new Intent(getApplicationContext(), TouchTest.class);
        startActivityForResult(intent, 1);
    }

    public void btnPinchClick(){
        Intent intent = new Intent(getApplicationContext(), PitchZoom.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not read; any return with code 1, including a cancelled test,
        // triggers a full refresh from the database.
        if (requestCode == 1) {
            // Refresh the status icons after returning from a test
            bindImages();
        }
    }

    /**
     * Loads the rows for Global.getCurrentDate() and keeps only those whose parent category is
     * exactly "Screen" (case-sensitive). The child name picks a slot: Touch 0, Multi Touch 1,
     * Display 2, Pinch Zoom 3; any other name stays at -1 and matches no case, so it is skipped.
     * Status 1 shows ic_checked, 2 shows ic_cancel, and any other value shows ic_clock. Example: a
     * row ("Screen", "Pinch Zoom", status 2) gives assign 3 and sets pinchZoomStatus to ic_cancel.
     * If two rows share a child name, the later one in the list wins.
     */
    public void bindImages(){
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        testList = databaseAccess.getTestList(Global.getCurrentDate());
        // The connection is closed before the loop because the loop reads only testList, not the
        // database.
        databaseAccess.close();
        for(int i=0;i<testList.size();i++){
            if(testList.get(i).getParentCategory().equals("Screen")){
                // The string is mapped to an int first so that each icon update sits in its own
                // numeric case.
                int assign = -1;
                String childName = testList.get(i).getChildName();
                switch (childName) {
                    case "Touch":
                        assign = 0;
                        break;
                    case "Multi Touch":
                        assign = 1;
                        break;
                    case "Display":
                        assign = 2;
                        break;
                    case "Pinch Zoom":
                        assign = 3;
                        break;
                }
                switch (assign) {
                    case 0:

                        // Status codes: 1 means passed, 2 means failed, and anything else is shown
                        // as pending.
                        if (testList.get(i).getStatus() == 1) {
                            touchStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            touchStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            touchStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                    case 1:

                        if (testList.get(i).getStatus() == 1) {
                            multiTouchStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            multiTouchStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            multiTouchStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                    case 2:

                        if (testList.get(i).getStatus() == 1) {
                            displayStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            displayStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            displayStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;
                    case 3:

                        if (testList.get(i).getStatus() == 1) {
                            pinchZoomStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            pinchZoomStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            pinchZoomStatus.setImageResource(R.drawable.ic_clock);
                        }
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
     * Returns RESULT_CANCELED with the extra LOAD="load" attached. A caller that checks only the
     * extra sees the same signal whichever back path was used.
     */
    public void backPress(){
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_CANCELED,intent);
        finish();
    }
    /**
     * Runs on every resume, including the return from a test, so the consent check and ad load
     * repeat each time. FastSave.init must come before AdMobConsent, because AdMobConsent and
     * LoadAd call FastSave.getInstance. Any exception from this chain shows as a long toast and is
     * printed, so the activity keeps running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            FastSave.init(this);
            google_banner_activity=this;
            AdMobConsent();
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    /**
     * Decision table. Offline: collapse the placeholder. Online and not EEA: load ads. Online, EEA
     * and consent stored: load ads. Online, EEA and no consent stored: run the consent process,
     * and no ad loads in this call. All flags default to false when the key is absent, so a fresh
     * install counts as non-EEA.
     */
    private void AdMobConsent() {
        if (AppHelper.isOnline(this)) {
            // Check Whether User Having sharedPrefrences From European Economic Area
            Boolean EEA_USER=FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY,false);
            if (EEA_USER){
                // user Is From European Economic Area So We need To Show Pop Up
                Boolean ADS_CONSENT_SET=FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY,false);
                if (ADS_CONSENT_SET) {
                    //ads consent already set, load ads
                    LoadAd();
                    NativeLoad();
                }else {
                    // Now we need To Call Gdpr Management And show Ads Consent Pop Up
                    AppHelper.DoConsentProcess(this,google_banner_activity);
                }
            }else {
                // Show Ads Without Any Consent
                LoadAd();
                NativeLoad();
            }
        }
        else {
            // No Network Found
            //We are Collapsing the Adview
            frameLayout=findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the ad request and stores it in banner_adRequest. When the non-personalized flag is
     * true, the AdMob adapter extras carry npa=1, the AdMob setting that requests non-personalized
     * ads; otherwise a plain request is built. Errors are only printed.
     */
    private void LoadAd(){
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            Boolean SHOW_NON_PERSONALIZE_ADS=FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,false);
            if (SHOW_NON_PERSONALIZE_ADS) {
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

    /**
     * Initializes the native ad helper, then inflates the ad_unified template with no parent. It
     * passes the placeholder, the native ad unit id and the template to refreshAd, which loads the
     * ad and fills the placeholder.
     */
    public void NativeLoad(){
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView)getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(ScreenTest.this, AppClass.ad_mob_native_ad_id,nativeAd,frameLayout,adView);
    }
}

/*
 * Lists the flash, back camera and front camera tests and marks each with today's stored result.
 * onCreate applies the theme, wires the three cards and the back arrow to one click handler, hides
 * the flash card when the device reports no flash, and draws the status icons from the database.
 * Each card starts its test activity with request code 1, and when any of them returns,
 * onActivityResult redraws the icons. Leaving by arrow or system back returns RESULT_CANCELED with
 * a "LOAD" extra. onResume runs a consent check, then prepares a banner request and a native ad,
 * or hides the ad placeholder when offline.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.BackCameraTest;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.FlashLightTest;
import com.telvoto.apps.mobile.hardware.test.application.CameraDir.FrontCameraTest;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Model.HardwareTestModel;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.ArrayList;
import java.util.List;

public class CameraTest extends AppCompatActivity implements View.OnClickListener {

    CardView btnFlashLight, btnBackCamera, btnFrontCamera;
    ImageView backStatus, flashStatus, frontStatus, btnBack;
    List<HardwareTestModel> testList = new ArrayList<>();
    /**
     * Set once in onCreate from the package manager's flash feature and checked again on click.
     */
    boolean hasFlash;
    UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;
    NativeAds natAds = new NativeAds();
    AdRequest banner_adRequest;
    FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(new ThemeMode(this).getNightModeState()){
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_test);
        frontStatus = findViewById(R.id.frontStatus);
        backStatus = findViewById(R.id.backStatus);
        flashStatus = findViewById(R.id.flashStatus);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnFlashLight = findViewById(R.id.btnFlashLight);
        btnFlashLight.setOnClickListener(this);
        btnBackCamera = findViewById(R.id.btnBackCamera);
        btnBackCamera.setOnClickListener(this);
        btnFrontCamera = findViewById(R.id.btnFrontCamera);
        btnFrontCamera.setOnClickListener(this);

        hasFlash = getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!hasFlash) {
            btnFlashLight.setVisibility(View.GONE);
        }
        bindImages();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                btnBackClick();
                break;
            case R.id.btnBackCamera:
                btnBackCameraClick();
                break;
            case R.id.btnFlashLight:
                // The card is gone when there is no flash, so this guard only matters if a click
                // still reaches the handler.
                if (hasFlash) {
                    btnFlashLightClick();
                }
                break;
            case R.id.btnFrontCamera:
                btnFrontCameraClick();
                break;
        }
    }

    public void btnBackClick() {
        backPress();
    }

    public void btnFlashLightClick() {

        Intent intent = new Intent(getApplicationContext(), FlashLightTest.class);
        // All three tests share request code 1, so any of them returning triggers the same full
        // refresh.
        startActivityForResult(intent, 1);
    }

    public void btnFrontCameraClick() {
        Intent intent = new Intent(getApplicationContext(), FrontCameraTest.class);
        startActivityForResult(intent, 1);
    }


    public void btnBackCameraClick() {
        Intent intent = new Intent(getApplicationContext(), BackCameraTest.class);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result code is accepted; only the request code decides whether the icons are
        // reloaded.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            bindImages();
        }

    }

    /**
     * Opens the database, fetches every test row for Global.getCurrentDate(), closes it, then
     * updates only rows whose parent category is "Camera". Status 1 shows the check icon, 2 the
     * cancel icon, and any other value the clock icon. A camera item with no row for today keeps
     * the icon from the layout or an earlier pass, and unmatched child names are skipped.
     */
    public void bindImages() {
        DatabaseAccess db = DatabaseAccess.getInstance(this);
        db.open();
        testList = db.getTestList(Global.getCurrentDate());
        db.close();

        for (int i = 0; i < testList.size(); i++) {
            String category = testList.get(i).getParentCategory();
            // equals is called on the category itself, so a row with a null parent category throws
            // here.
            if (category.equals("Camera")) {
                switch (testList.get(i).getChildName()) {

                    case "Flash Light":
                        if (testList.get(i).getStatus() == 1) {
                            flashStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            flashStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            flashStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                    case "Front Camera":
                        if (testList.get(i).getStatus() == 1) {
                            frontStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            frontStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            frontStatus.setImageResource(R.drawable.ic_clock);
                        }
                        break;

                    case "Back Camera":
                        if (testList.get(i).getStatus() == 1) {
                            backStatus.setImageResource(R.drawable.ic_checked);
                        } else if (testList.get(i).getStatus() == 2) {
                            backStatus.setImageResource(R.drawable.ic_cancel);
                        } else {
                            backStatus.setImageResource(R.drawable.ic_clock);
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
     * The result is RESULT_CANCELED whether the user pressed the arrow or system back, and the
     * returned intent carries the "LOAD" extra with value "load".
     */
    public void backPress() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOAD", "load");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }
    /**
     * Holds this activity once onResume runs, and is passed to the consent process as the activity
     * to work with.
     */
    Activity google_banner_activity = null;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            FastSave.init(this);
            google_banner_activity = this;
            AdMobConsent();
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    /**
     * When online, users not flagged EEA, or flagged with consent already recorded, get both the
     * banner request and the native ad; flagged users without recorded consent go to
     * AppHelper.DoConsentProcess instead. When offline the native ad placeholder is hidden so no
     * empty frame shows.
     */
    private void AdMobConsent()
    {
        if (AppHelper.isOnline(CameraTest.this)) {
            boolean eea_status = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY,false);
            if(eea_status)
            {
                boolean consent_set = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY,false);
                if(consent_set)
                {
                    LoadAd();
                    NativeLoad();
                }
                else
                {
                    AppHelper.DoConsentProcess(CameraTest.this, google_banner_activity);
                }
            }else {
                LoadAd();
                NativeLoad();
            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the banner AdRequest into banner_adRequest, adding the "npa" extra only when the
     * non-personalized preference is true; exceptions are printed and swallowed.
     */
    private void LoadAd()
    {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean show_non_personalize_ads_status = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY,false);
            if(show_non_personalize_ads_status)
            {
                banner_adRequest= new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }else {
                banner_adRequest= new AdRequest.Builder().build();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * natAds.initializeAd runs before refreshAd; the unified ad layout is inflated with no parent
     * and passed, with the placeholder frame and the nativeAd field, to NativeAds.refreshAd.
     */
    public void NativeLoad ()
    {

        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);

    }


}

/*
 * Runs the flash-light check through the legacy android.hardware.Camera API. The camera field
 * holds the opened camera from turnOn until turnOff. turnOn picks a flash mode through
 * getFlashOnParameter and starts a preview on an off-screen SurfaceTexture. A failure after the
 * camera opens records status 2 within turnOn, while a pass is recorded by the click listener.
 * onDestroy releases a camera that is still held, and ads and the first-run guide follow the same
 * pattern as the back-camera screen.
 */
package com.telvoto.apps.mobile.hardware.test.application.CameraDir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvoto.apps.mobile.hardware.test.application.DBHelper.DatabaseAccess;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Global.Global;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

import java.util.List;

/**
 * Flash light test: the first tap turns the torch on. The next tap turns it off and records "Flash
 * Light" as passed; a torch that can't be turned on records it as failed.
 */
public class FlashLightTest extends AppCompatActivity {

    ImageView btnBack;
    FloatingActionButton flashOnOff;
    /**
     * True while the light should be off. The click listener flips it, and turnOn's failure path
     * sets it back to true so the next tap tries turnOn again.
     */
    boolean isLightOff = true;
    /**
     * Non-null only from a successful Camera.open until turnOff, and onDestroy relies on that to
     * decide whether to release.
     */
    Camera camera;
    NativeAds natAds = new NativeAds();
    FrameLayout frameLayout;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * Assigned in onResume before AdMobConsent, which passes it on to the consent process.
     */
    Activity google_banner_activity = null;

    UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the inflated layout uses it.
        ThemeMode themeMode = new ThemeMode(this);
        boolean isNightMode = themeMode.getNightModeState();
        if (isNightMode) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light_test);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPress();
            }
        });

        flashOnOff = findViewById(R.id.flashOnOff);
        // The icon starts in the off state to match the initial true value of isLightOff.
        flashOnOff.setImageResource(R.drawable.ic_lightbulb_off);
        flashOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before turnOn runs, so that turnOn's catch can set it back
                // to true when the light cannot be lit.
                if (isLightOff) {
                    flashOnOff.setImageResource(R.drawable.ic_lightbulb_on);
                    isLightOff = false;
                    turnOn();
                } else {
                    // turnOff runs before the pass is written, and a pass is recorded only on this
                    // switch-off tap. Switching the light on by itself records nothing.
                    flashOnOff.setImageResource(R.drawable.ic_lightbulb_off);
                    turnOff();
                    isLightOff = true;
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(FlashLightTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(1,"Flash Light",Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                }
            }
        });

        // The key is separate from the back-camera screen's key, so each screen shows its own
        // guide once.
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        boolean isFirstStart = prefs.getBoolean("isFirstFlash", true);
        if (isFirstStart) {
            featureDiscovery();
        }
        prefs.edit().putBoolean("isFirstFlash", false).apply();

    }

    /**
     * When the device has no back-facing camera, Camera.open returns null. The
     * NullPointerException from getParameters then lands in the catch below, and the failure is
     * recorded.
     */
    public void turnOn() {
        camera = Camera.open();
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            parameters.setFlashMode(getFlashOnParameter());
            camera.setParameters(parameters);
            // The legacy API needs a preview target before startPreview can run; an off-screen
            // SurfaceTexture provides one without any visible view.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (Exception e) {
            // No usable flash: the camera is released, the light shows off again and the check
            // fails.
            turnOff();
            flashOnOff.setImageResource(R.drawable.ic_lightbulb_off);
            isLightOff = true;
            // The failure is stored at once as status 2 and reported with a toast, not with a
            // dialog.
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(FlashLightTest.this);
            databaseAccess.open();
            databaseAccess.updateTest(2,"Flash Light",Global.getCurrentDate());
            databaseAccess.close();
            Toast.makeText(this, "The Flash Light failed the test", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Preference order: torch, then on, then auto. If the device offers none of them, it throws;
     * turnOn's catch fails the check.
     */
    private String getFlashOnParameter() {
        // getSupportedFlashModes returns null for a camera without a flash. contains then throws
        // NullPointerException, which also ends in turnOn's catch.
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModeList = parameters.getSupportedFlashModes();
        if(flashModeList.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return Camera.Parameters.FLASH_MODE_TORCH;
        }
        if (flashModeList.contains(Camera.Parameters.FLASH_MODE_ON)) {
            return Camera.Parameters.FLASH_MODE_ON;
        }
        if(flashModeList.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            return Camera.Parameters.FLASH_MODE_AUTO;
        }
        throw new RuntimeException();
    }

    /**
     * Every exception is swallowed, so this can be called when camera is already null or released,
     * as turnOn's catch and onDestroy do.
     */
    public void turnOff() {
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the success layout, renames the next button to Back and blanks the next-test text.
     * Try Again only closes the dialog; the light is already off and isLightOff is true, so the
     * next tap starts the check over.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        btnNextTest.setText("Back");
        TextView textSuccess = dialog.findViewById(R.id.successMsg);
        TextView textNextTest = dialog.findViewById(R.id.nextTestText);
        textSuccess.setText("The Flash Light passed the test");
        textNextTest.setText("");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnNextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                backPress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does not call super, because backPress finishes the activity itself.
        backPress();
    }

    @Override
    protected void onDestroy() {
        // A light still on is turned off, so the camera is released with the screen.
        if (camera != null) {
            turnOff();
        }
        super.onDestroy();
    }

    /**
     * The toolbar button, the system back key and the dialog's Back button all end here with
     * RESULT_FIRST_USER and the "LOAD" extra.
     */
    public void backPress() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOAD","load");
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    /**
     * Shows the one-time spotlight on the flash button. It can't be cancelled, so it stays up
     * until the target is tapped, which is left to the library's default handling.
     */
    public void featureDiscovery() {
        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.flashOnOff), "FlashLight Test","click to this action on or off flash light")
                        .outerCircleColor(R.color.colorPrimary)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(20)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(14)
                        .descriptionTextColor(R.color.colorPrimary)
                        .textColor(R.color.white)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(R.color.white)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(false)
                        .icon(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_lightbulb_off))
                        .targetRadius(50),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    /**
     * Ads are set up on every resume, so returning from the consent flow sets them up again. Any
     * exception becomes a long toast and a printed line.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            // FastSave must be initialised before AdMobConsent reads its stored flags.
            FastSave.init(FlashLightTest.this);
            google_banner_activity = this;
            AdMobConsent();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
            System.out.println(e.toString());

        }

    }

    /**
     * Offline, the native placeholder is hidden. Online outside the EEA, both ads load. Inside the
     * EEA, they load only once consent has been stored; otherwise DoConsentProcess runs in their
     * place.
     */
    private void AdMobConsent() {

        boolean isOnline = AppHelper.isOnline(FlashLightTest.this);

        if(isOnline) {

            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);

            if (EEA_USER) {

                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);

                if (ADS_CONSENT_SET) {

                    LoadAd();
                    NativeLoad();

                } else {

                    AppHelper.DoConsentProcess(FlashLightTest.this, google_banner_activity);

                }

            } else {

                LoadAd();
                NativeLoad();

            }


        } else {

            // Only the native placeholder is hidden here; the banner layout is left untouched.
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);

        }

    }

    /**
     * The npa extra is added only when the stored non-personalised flag is true. Exceptions are
     * printed and swallowed, so NativeLoad still runs after a failed banner.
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

                banner_adRequest = new AdRequest.Builder()
                        .build();

            }


            // The banner starts loading before it is attached to ad_banner_layout.
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppClass.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, params);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates a new ad_unified view on each call and passes it with the placeholder and native ad
     * id to refreshAd. Its exceptions reach the catch in onResume.
     */
    public void NativeLoad() {

        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);

    }

}

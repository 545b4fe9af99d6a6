/*
 * Runs the back-camera check. A shaking button starts FaceTracker in back mode, and the reply is
 * written to the test table and shown in a dialog. That dialog offers a retry or a move on to
 * FlashLightTest. Theme and a one-time tap-target guide are set up in onCreate. Banner and native
 * ads are set up again on every onResume, depending on connectivity and stored consent flags.
 */
package com.telvoto.apps.mobile.hardware.test.application.CameraDir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

/**
 * Serves as its own click listener for the back and speak buttons, and onClick dispatches by view
 * id.
 */
public class BackCameraTest extends AppCompatActivity implements View.OnClickListener {

    ImageView btnBack;
    FloatingActionButton speak;
    /**
     * Loaded once in onCreate, then restarted on the speak button whenever Try Again is pressed in
     * a result dialog.
     */
    Animation animShake;
    /**
     * Native ad helper that NativeLoad initialises and refreshes on each resume.
     */
    NativeAds natAds = new NativeAds();
    FrameLayout frameLayout;
    /**
     * Rebuilt on every LoadAd call and read only inside LoadAd.
     */
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * Set to this activity in onResume just before AdMobConsent, which passes it to the consent
     * process; it stays null until the first resume.
     */
    Activity google_banner_activity = null;
    /**
     * Native ad view inflated afresh by each NativeLoad call; the banner in LoadAd is a separate
     * local AdView.
     */
    UnifiedNativeAdView adView;
    private UnifiedNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView, or the layout
        // inflates with the default theme.
        ThemeMode themeMode = new ThemeMode(this);
        boolean isNightMode = themeMode.getNightModeState();
        if(isNightMode) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_camera_test);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);

        // The shake keeps drawing attention to the speak button until speakClick clears it.
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);

        // The flag is read before it is cleared, so the guide shows only on the first launch. The
        // false write runs on every launch, and apply saves it asynchronously.
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        boolean isFirstStart = prefs.getBoolean("isFirstBack", true);
        if (isFirstStart) {
            featureDiscovery();
        }
        prefs.edit().putBoolean("isFirstBack", false).apply();
    }

    @Override
    public void onClick(View v) {
        // A click from any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.btnBack:
                backPress();
                break;
            case R.id.speak:
                speakClick();
                break;
        }
    }

    /**
     * Stops the shake and starts FaceTracker with cameraMode set to "back". Request code 0 lets
     * onActivityResult match the reply.
     */
    public void speakClick() {
        speak.clearAnimation();
        Intent intent = new Intent(getApplicationContext(), FaceTracker.class);
        intent.putExtra("cameraMode","back");
        startActivityForResult(intent, 0);
    }

    /**
     * Only request 0 with RESULT_OK is handled, so a cancelled run records nothing and leaves the
     * screen as it was. A MESSAGE of exactly "Success" stores status 1 for "Back Camera" with the
     * current date. Any other message stores status 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("MESSAGE");
                if(message.equals("Success")) {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                    // The database is opened and closed around this single update.
                    databaseAccess.open();
                    databaseAccess.updateTest(1,"Back Camera",Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                } else {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                    databaseAccess.open();
                    databaseAccess.updateTest(2,"Back Camera",Global.getCurrentDate());
                    databaseAccess.close();
                    onFailed();
                }
            }
        }
    }

    /**
     * setCancelable(false) stops the back key and outside taps from dismissing the dialog, so one
     * of its two buttons must be pressed.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        TextView textSuccess = dialog.findViewById(R.id.successMsg);
        TextView textNextTest = dialog.findViewById(R.id.nextTestText);
        textSuccess.setText("The back camera passed the test");
        textNextTest.setText("Next test is: Flash Light Test");

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog and restarting the shake is all a retry does; the next tap on
                // speak starts a fresh FaceTracker run.
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });

        btnNextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to FlashLightTest and finishes without setting a result, unlike backPress.
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(),FlashLightTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Follows the onSuccess flow with the failed layout and message, and its two buttons behave
     * the same way.
     */
    public void onFailed() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        TextView textSuccess = dialog.findViewById(R.id.successMsg);
        TextView textNextTest = dialog.findViewById(R.id.nextTestText);
        textSuccess.setText("The back camera failed the test");
        textNextTest.setText("Next test is: Flash Light Test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });

        btnNextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(),FlashLightTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does not call super, because backPress does the finish itself.
        backPress();
    }

    /**
     * Both the toolbar back button and the system back key end here. RESULT_FIRST_USER with the "LOAD"
     * extra is set before finish so the caller receives it.
     */
    public void backPress() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("LOAD","load");
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    /**
     * Shows the spotlight on the speak button. cancelable(false) keeps it up until the target is
     * tapped, and the listener leaves the tap to the library's default handling.
     */
    public void featureDiscovery() {
        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.speak), "BackCamera Test","click to this action open back camera and detect person face using back camera.")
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
                        .icon(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_back_selfie))
                        .targetRadius(50),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    /**
     * Ads are set up on every resume, not once in onCreate, so returning from FaceTracker or the
     * consent flow sets them up again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            // FastSave must be initialised before AdMobConsent reads its flags. Any exception
            // becomes a long toast plus a printed line instead of ending the screen.
            FastSave.init(BackCameraTest.this);
            google_banner_activity = this;
            AdMobConsent();

        } catch (Exception e) {

            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
            System.out.println(e.toString());

        }

    }

    /**
     * Offline, the native placeholder is hidden and nothing loads. Online outside the EEA, banner
     * and native ads load. Online inside the EEA, they load only once consent is stored. For
     * example, EEA true with consent false only hands off to DoConsentProcess.
     */
    private void AdMobConsent() {

        boolean isOnline = AppHelper.isOnline(BackCameraTest.this);

        if(isOnline) {

            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);

            if (EEA_USER) {

                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);

                if (ADS_CONSENT_SET) {

                    LoadAd();
                    NativeLoad();

                } else {

                    AppHelper.DoConsentProcess(BackCameraTest.this, google_banner_activity);

                }

            } else {

                LoadAd();
                NativeLoad();

            }


        } else {

            // Offline, only the native placeholder is hidden; a banner from an earlier resume
            // stays in ad_banner_layout.
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);

        }

    }

    /**
     * The npa extra is attached only when the stored non-personalised flag is true; otherwise a
     * plain request is built. Exceptions are printed and swallowed, so a failed banner does not
     * stop NativeLoad from running.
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


            // The request starts loading before the view is attached to the layout.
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
     * Inflates a new ad_unified view on each call and passes it, the placeholder and the native ad
     * id to refreshAd. It has no try block of its own, so exceptions reach the catch in onResume.
     */
    public void NativeLoad() {

        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);

    }
}

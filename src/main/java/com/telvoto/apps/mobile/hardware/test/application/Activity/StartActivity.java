/*
 * Serves as the home screen: it applies the saved day or night theme and requests camera, location
 * and storage permissions on the first launch only. It offers buttons to open the test menu, open
 * settings, share a store link or rate the app, and the rate and share icons pulse endlessly from
 * one shared animation. On each resume an ad-consent check loads a native ad into this screen's
 * placeholder. Pressing back opens an exit dialog and repeats that check with fromDialog set, so
 * the ad goes into the dialog's own placeholder. The dialog field links onBackPressed to
 * NativeLoadDialog, which needs the dialog to exist first.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.GoogleAds.NativeAds;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView btnShareApp, btnRateApp;
    CardView btnStart, btnSetting;
    /**
     * Requested together under request code 1; only the first three are checked before asking.
     */
    private static final String[] mPERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * A new exit dialog is created on each back press, and NativeLoadDialog reads its placeholder,
     * so it must be set before that call.
     */
    Dialog dialog;
    RelativeLayout rel_ad_layout;
    FrameLayout frameLayout;
    NativeAds natAds = new NativeAds();
    AdRequest banner_adRequest;
    Activity google_banner_activity = null;
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeMode themeMode = new ThemeMode(this);
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        btnShareApp = findViewById(R.id.btnShareApp);
        btnShareApp.setOnClickListener(this);

        btnRateApp = findViewById(R.id.btnRateApp);
        btnRateApp.setOnClickListener(this);

        btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        btnSetting = findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);

        // Prompts only on the very first launch; see checkAppPermission.
        checkAppPermission();
        // One Animation instance drives both icons, and the INFINITE repeat count keeps them
        // pulsing for as long as the screen is shown.
        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse_effect);
        startAnimation.setRepeatCount(Animation.INFINITE);

        btnRateApp.startAnimation(startAnimation);
        btnShareApp.startAnimation(startAnimation);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStart:
                btnStartClick();
                break;
            case R.id.btnSetting:
                btnSettingClick();
                break;
            case R.id.btnShareApp:
                btnShareAppClick();
                break;
            case R.id.btnRateApp:
                btnRateAppClick();
                break;
        }
    }

    public void btnStartClick() {
        Intent intent = new Intent(getApplicationContext(), TestMenu.class);
        // Unlike btnSettingClick, this screen is not finished here, so it stays below the test
        // menu on the back stack.
        startActivity(intent);
    }

    public void btnSettingClick() {
        Intent intent = new Intent(getApplicationContext(), Settings.class);
        startActivity(intent);
        // This screen is finished after launching Settings, so backing out of Settings does not
        // return to this instance.
        finish();
    }

    public void btnShareAppClick() {
        // The link is built from the running package name, so it always points at the installed
        // application id.
        String ShareBody = "Download from playstore: \nhttp://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share Via"));

    }

    public void btnRateAppClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this, R.style.MyDialogTheme);
        builder.setIcon(R.drawable.ic_rating);
        builder.setTitle("Rate us");
        builder.setMessage("If this app is really help you, please rate it. It will help us to grow.")
                .setCancelable(false)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        final Intent RateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store page off the back stack once it is left, and
                        // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task each time.
                        RateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(RateAppIntent);

                        } catch (ActivityNotFoundException e) {
                            // When no installed app handles the market: scheme, the same listing
                            // is opened as a web URL instead.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes this screen directly; it only
        // shows this dialog.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.show();
        try {
            // The ad check runs right after show so the native ad can land in the dialog's
            // placeholder; an error only produces a toast and a console line.
            FastSave.init(this);
            google_banner_activity = this;
            AdMobConsent(true);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }

        // Both buttons are looked up in the dialog's own layout, not the activity's.
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes every activity in this task, then System.exit(0) ends the
                // process as well.
                finishAffinity();
                System.exit(0);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void checkAppPermission() {
        // isFirstRun defaults to true when it was never stored, so the permission prompt appears
        // only until the first call writes false.
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            verifyPermissions();
        }
        // The flag is cleared whatever the permission outcome, so a refused permission is not
        // asked for again from here; apply writes it asynchronously.
        preferences.edit().putBoolean("isFirstRun", false).apply();
    }

    private void verifyPermissions() {

        int permissionCamera = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int permissionLocation = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionWriteStorage = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Example: with camera granted but location denied, the condition is true and all four
        // entries of mPERMISSIONS are requested at once.
        if (permissionCamera != PackageManager.PERMISSION_GRANTED
                || permissionLocation != PackageManager.PERMISSION_GRANTED
                || permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, mPERMISSIONS, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            FastSave.init(this);
            google_banner_activity = this;
            // fromDialog set to false sends the ad to the activity layout's placeholder.
            AdMobConsent(false);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    private void AdMobConsent(boolean fromDialog) {
        // Offline, the placeholder looked up in the activity layout is hidden. Online, a non-EEA
        // user gets ads at once, while an EEA user gets them only with stored consent and
        // otherwise goes through the consent process. Missing keys read as false.
        if (AppHelper.isOnline(StartActivity.this)) {

            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (EEA_USER) {
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (ADS_CONSENT_SET) {
                    LoadAd();
                    // fromDialog picks the target frame: the activity layout's for NativeLoad, the
                    // exit dialog's for NativeLoadDialog.
                    if (!fromDialog) {
                        NativeLoad();
                    }else{
                        NativeLoadDialog();
                    }

                } else {
                    AppHelper.DoConsentProcess(this, google_banner_activity);
                }
            } else {
                LoadAd();
                if (!fromDialog) {
                    NativeLoad();
                }else
                {
                    NativeLoadDialog();
                }

            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The npa=1 extra is attached only when the non-personalised flag is stored as true;
            // otherwise a plain request is built.
            extras.putString("npa", "1");
            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (SHOW_NON_PERSONALIZE_ADS) {    // means load non personalized ads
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

    public void NativeLoad() {
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // Inflated with no parent so refreshAd can place the ad view into the placeholder frame
        // itself.
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }

    public void NativeLoadDialog() {
        natAds.initializeAd(this);
        // Reads the placeholder from the dialog, so this may only run after onBackPressed has
        // created and shown the dialog.
        frameLayout = dialog.findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}

/*
 * Runs the front-camera check. Tapping the shaking button starts FaceTracker with cameraMode
 * "front", and its reply comes back in onActivityResult. That method calls updateTest for "Front
 * Camera" with today's date, passing 1 when the message is "Success" and 2 otherwise, then opens
 * the matching dialog. Each dialog offers a retry, which restarts the shake, or a move on to
 * BackCameraTest. Back, from the toolbar or the system key, goes through backPress, and every
 * onResume re-runs the ad consent check before any ads load.
 */
package com.telvoto.apps.mobile.hardware.test.application.CameraDir;

import android.annotation.SuppressLint;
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

@SuppressLint("SetTextI18n")
public class FrontCameraTest extends AppCompatActivity implements View.OnClickListener {
    ImageView btnBack;
    FloatingActionButton speak;
    /**
     * Shared shake animation: started in onCreate, cleared when the button is tapped, and
     * restarted by the retry button of either result dialog.
     */
    Animation animShake;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    FrameLayout frameLayout;
    UnifiedNativeAdView adView;
    /**
     * One helper per activity, reused by NativeLoad on every resume.
     */
    NativeAds natAds = new NativeAds();
    /**
     * Set to this in onResume just before AdMobConsent, which hands it to the consent process.
     */
    Activity google_banner_activity = null;
    private UnifiedNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView, so the views inflated here
        // already use the dark or light style.
        ThemeMode themeMode = new ThemeMode(this);
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_camera_test);
        btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        speak=findViewById(R.id.speak);
        speak.setOnClickListener(this);
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);
        // A missing key reads as true, so the guide overlay shows on the first creation only. The
        // flag is written false right after, whether or not the overlay was shown. First open: no
        // key, true, overlay shown. Every later open: false, nothing shown.
        boolean isFirstFront = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isFirstFront", true);
        if (isFirstFront) {
            featureDiscovery();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstFront", false).apply();
    }

    @Override
    public void onClick(View v) {
        // Only btnBack and speak register this listener, so these two ids are the only cases.
        switch (v.getId()) {
            case R.id.btnBack:
                this.backPress();
                break;
            case R.id.speak:
                this.speakClick();
                break;
        }
    }

    public void speakClick() {
        speak.clearAnimation();
        // Request code 0 here must match the requestCode check in onActivityResult, or the reply
        // is ignored.
        Intent i = new Intent(getApplicationContext(), FaceTracker.class);
        i.putExtra("cameraMode", "front");
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as RESULT_CANCELED when FaceTracker is left
        // without a result, records nothing and opens no dialog.
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                // The raw message is toasted first. Only the exact string "Success" counts as a
                // pass; any other text, including a different letter case, takes the branch that
                // passes 2.
                String message = data.getStringExtra("MESSAGE");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                if (message.equals("Success")) {
                    // The database is opened and closed around the single update in each branch,
                    // so no handle stays open while the dialog is up.
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(FrontCameraTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(1, "Front Camera", Global.getCurrentDate());
                    databaseAccess.close();
                    onSuccess();
                } else {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(FrontCameraTest.this);
                    databaseAccess.open();
                    databaseAccess.updateTest(2, "Front Camera", Global.getCurrentDate());
                    databaseAccess.close();
                    onFailed();
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick retry or next test. The layout's texts
     * are overwritten with this test's wording.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(FrontCameraTest.this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The front camera passed the test");
        TextView msg = dialog.findViewById(R.id.nextTestText);
        msg.setText("Next test is: Back Camera Test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Moving on starts BackCameraTest and finishes this screen without calling
                // setResult, unlike backPress, so the caller gets no LOAD extra on this path.
                Intent launchNextActivity = new Intent(getApplicationContext(), BackCameraTest.class);
                startActivity(launchNextActivity);
                FrontCameraTest.this.finish();
            }
        });
    }

    /**
     * Uses the same view ids as onSuccess; only the layout and the result text differ, and moving
     * on to the back camera is still offered after a failure.
     */
    public void onFailed() {
        final Dialog dialog = new Dialog(FrontCameraTest.this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button nextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The front camera failed the test");
        TextView msg = dialog.findViewById(R.id.nextTestText);
        msg.setText("Next test is: Back Camera Test");
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                speak.startAnimation(animShake);
            }
        });
        nextTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent launchNextActivity = new Intent(getApplicationContext(), BackCameraTest.class);
                startActivity(launchNextActivity);
                FrontCameraTest.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Returns RESULT_FIRST_USER with the extra "LOAD" = "load" to the activity that started this one.
     */
    public void backPress() {
        Intent i = new Intent();
        i.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, i);
        finish();
    }

    /**
     * The overlay is not cancelable, so it stays until the highlighted button itself is tapped;
     * the listener keeps TapTargetView's default click handling, which closes it.
     */
    public void featureDiscovery() {
        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.speak), "FrontCamera Test", "click to this action open front camera and detect person face using front camera.")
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
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_front_selfie))
                        .targetRadius(50),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first. FastSave is initialised before AdMobConsent
        // reads from it. Any exception is shown as a toast and printed instead of ending the
        // activity.
        try {
            FastSave.init(this);
            google_banner_activity = this;
            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }
    /**
     * Offline: hide the native placeholder. Online but marked EEA without stored consent: start
     * the consent process and load nothing. Online and either outside the EEA or with consent set:
     * load the banner and the native ad.
     */
    private void AdMobConsent() {
        if (AppHelper.isOnline(this)) {
            if (FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false)) {
                if (FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false)) {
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
            // Only the native placeholder is hidden; the banner layout is left as it is.
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" = "1" extras go on the request only when the non-personalised flag is set;
            // AdMob reads that value as a request for non-personalised ads.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(AppClass.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            // MATCH_PARENT width lets the SMART_BANNER size span the screen inside the banner
            // layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void NativeLoad() {
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        // A fresh native ad view is inflated on each call with no parent, and refreshAd receives
        // it along with the placeholder to fill.
        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }

}

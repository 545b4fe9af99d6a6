/*
 * Runs the microphone check: the speech recognizer is launched, and the test passes when the top
 * transcription contains "hello" in any letter case. speakClick starts the recognizer with request
 * code 0, onActivityResult handles that result, records pass or fail through DatabaseAccess, and
 * shows a dialog. Both dialogs can move on to HeadPhoneTest. backPress returns to the caller with
 * RESULT_FIRST_USER. Each resume rechecks ad consent and loads a native ad into fl_adplaceholder,
 * or hides that placeholder when offline.
 */
package com.telvoto.apps.mobile.hardware.test.application.SoundDir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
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

import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen for the microphone test; clicks are routed through the single onClick switch.
 */
public class MicrophoneTest extends AppCompatActivity implements View.OnClickListener {

    ImageView btnBack;
    TextView boldHeader, unBold;
    FloatingActionButton speak;
    Animation animShake;
    Activity google_banner_activity = null;
    AdRequest banner_adRequest;

    /**
     * Passed to NativeAds.refreshAd together with the placeholder and the inflated ad view.
     */
    private UnifiedNativeAd nativeAd;
    NativeAds natAds = new NativeAds();
    FrameLayout frameLayout;
    UnifiedNativeAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflates with it.
        ThemeMode themeMode = new ThemeMode(this);
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microphone_test);

        boldHeader = findViewById(R.id.boldHeader);
        // Html.fromHtml renders the <i><b> tags, so "Hello" appears bold italic inside the
        // instruction text.
        boldHeader.setText(Html.fromHtml("Test your microphone by saying <i><b> 'Hello' </b></i> clearly into your phone"));
        unBold = findViewById(R.id.unBold);
        unBold.setText(Html.fromHtml("Click to microphone and say <i><b>Hello</b></i> "));

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        speak = findViewById(R.id.speak);
        speak.setOnClickListener(this);

        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        speak.startAnimation(animShake);

        // Show the feature discovery hint only on the first visit
        SharedPreferences sp = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Defaults to true, then is set to false right after, so the hint appears on the first
        // creation of this screen only.
        if (sp.getBoolean("isFirstMicrophone", true)) {
            featureDiscovery();
        }
        SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
        editor.putBoolean("isFirstMicrophone", false).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speak:
                speakClick();
                break;
            case R.id.btnBack:
                backPress();
                break;
        }
    }

    public void speakClick() {
        speak.clearAnimation();
        // Free-form recognition in US English, which suits a single spoken word.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

        // The recognizer is started only if some app can handle the intent; otherwise the user
        // gets a toast and no result ever arrives.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Speech Not Supported", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed recognition records nothing and leaves the screen as it is, with
        // the button's animation already stopped.
        if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry is the recognizer's top transcription; it is shown so the user can
            // see what was heard.
            Toast.makeText(getApplicationContext(), result.get(0), Toast.LENGTH_LONG).show();

            // The check is a lowercase substring match, so "Hello there" and "HELLO" pass, while
            // "hallo" fails.
            if (result.get(0).toLowerCase(Locale.ROOT).contains("hello")) {
                // Each outcome opens the database for one update and closes it again. A pass
                // writes 1 and a fail writes 2 for the "Microphone" entry, together with the
                // current date.
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(1, "Microphone", Global.getCurrentDate());
                databaseAccess.close();

                onSuccess();
            } else {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(this);
                databaseAccess.open();
                databaseAccess.updateTest(2, "Microphone", Global.getCurrentDate());
                databaseAccess.close();

                onFailed();
            }
        }
    }

    /**
     * Pass dialog: "Try again" only dismisses it and restarts the prompt animation; the other
     * button moves on to the headphone test.
     */
    public void onSuccess() {
        final Dialog dialog = new Dialog(MicrophoneTest.this);
        dialog.setContentView(R.layout.suucess);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The microphone passed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is: Headphone");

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
                // HeadPhoneTest is started before this screen finishes, so it replaces this screen
                // in the flow.
                Intent intent = new Intent(getApplicationContext(), HeadPhoneTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Fail dialog: it offers the same two choices as the pass dialog, so a failed microphone can
     * still lead to the headphone test.
     */
    public void onFailed() {
        final Dialog dialog = new Dialog(MicrophoneTest.this);
        dialog.setContentView(R.layout.failed);
        dialog.setCancelable(false);
        dialog.show();
        Button btnTryAgain = dialog.findViewById(R.id.btnTryAgain);
        Button btnNextTest = dialog.findViewById(R.id.nextTest);
        TextView successMsg = dialog.findViewById(R.id.successMsg);
        successMsg.setText("The microphone failed the test");
        TextView nextTestText = dialog.findViewById(R.id.nextTestText);
        nextTestText.setText("Next test is: Headphone");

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
                Intent intent = new Intent(getApplicationContext(), HeadPhoneTest.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Back key and back button both end here, handing the caller RESULT_FIRST_USER with the "LOAD"
     * extra.
     */
    public void backPress() {
        Intent intent = new Intent();
        intent.putExtra("LOAD", "load");
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    public void featureDiscovery() {
        TapTargetView.showFor(this,                 // `this` is an Activity
                TapTarget.forView(findViewById(R.id.speak), "Microphone Test", "click to this action and speak 'Hello' and complete your test")
                        .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.colorPrimary)  // Specify the color of the description text
                        .textColor(R.color.white)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.white)            // Dim behind the view with the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .icon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_microphone))       // Specify a custom drawable to draw as the target
                        .targetRadius(50),                  // Specify the target radius (in dp)
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    @Override
    protected void onResume() {
        // Ad setup runs on every resume inside a try block, so an exception shows as a toast
        // instead of stopping the screen.
        super.onResume();
        try {
            FastSave.init(this);
            google_banner_activity = MicrophoneTest.this;
            AdMobConsent();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            System.out.println(ex.toString());
        }
    }

    /**
     * Offline, the native ad placeholder is hidden. Online, the banner request and the native ad
     * load together unless an EEA user has no stored consent, in which case the consent process
     * runs instead.
     */
    private void AdMobConsent() {
        if (AppHelper.isOnline(this)) {
            boolean IS_USERS_FROM_EEA = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (IS_USERS_FROM_EEA) {
                boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (ADS_CONSENT_SET) {
                    LoadAd();
                    NativeLoad();
                } else {
                    AppHelper.DoConsentProcess(MicrophoneTest.this, google_banner_activity);
                }
            } else {
                LoadAd();
                NativeLoad();
            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the request into banner_adRequest, adding the non-personalized "npa" extra only when
     * that preference is stored.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (SHOW_NON_PERSONALIZE_ADS) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initializes the native ad helper, inflates a fresh ad_unified view with no parent, and lets
     * NativeAds.refreshAd fill it into fl_adplaceholder.
     */
    public void NativeLoad() {
        natAds.initializeAd(MicrophoneTest.this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        natAds.refreshAd(MicrophoneTest.this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}

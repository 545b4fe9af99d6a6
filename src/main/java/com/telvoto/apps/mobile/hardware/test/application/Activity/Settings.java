/*
 * Settings menu screen that routes each row tap to a destination: the required-permission screen,
 * the main setting screen, sharing the app's store link, a rate-us dialog, a feedback email, or
 * the publisher's store page. The theme is chosen before inflation, the same way as in the other
 * activities. Both back paths open StartActivity and finish this screen instead of popping the
 * back stack. Every resume runs the same online check, FastSave consent check and native ad load
 * as ScreenTest.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class Settings extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout rlRequiredPermission, rlSetting;
    ImageView  btnBack;
    LinearLayout llShareApp, llRateApp, llGiveFeedback, llMoreApp;
    ThemeMode themeMode;
    //NativeAd: native ad fields
    private UnifiedNativeAd nativeAd;
    UnifiedNativeAdView adView;
    AdRequest banner_adRequest;
    FrameLayout frameLayout;
    NativeAds natAds = new NativeAds();
    /**
     * Stays null until onResume sets it to this activity for the consent process.
     */
    Activity google_banner_activity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick up the saved day/night choice.
        themeMode = new ThemeMode(this);
        if(themeMode.getNightModeState()){
            setTheme(R.style.darkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        rlRequiredPermission = findViewById(R.id.rlRequiredPermission);
        rlRequiredPermission.setOnClickListener(this);
        rlSetting = findViewById(R.id.rlSetting);
        rlSetting.setOnClickListener(this);
        llShareApp = findViewById(R.id.llShareApp);
        llShareApp.setOnClickListener(this);
        llRateApp = findViewById(R.id.llRateApp);
        llRateApp.setOnClickListener(this);
        llGiveFeedback = findViewById(R.id.llGiveFeedBack);
        llGiveFeedback.setOnClickListener(this);
        llMoreApp = findViewById(R.id.llMoreApp);
        llMoreApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back button calls onBackPressed, so the on-screen button and the system back key
        // both end at StartActivity.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.rlRequiredPermission:
                setRlRequiredPermission();
                break;
            case R.id.rlSetting:
                setRlSetting();
                break;
            case R.id.llShareApp:
                setLlShareApp();
                break;
            case R.id.llRateApp:
                setLlRateApp();
                break;
            case R.id.llGiveFeedBack:
                setLlGiveFeedback();
                break;
            case R.id.llMoreApp:
                setLlMoreApp();
                break;

        }
    }

    /**
     * Opened on top without finishing, so back from RequiredPermission returns here.
     */
    public void setRlRequiredPermission() {
        Intent intent = new Intent(getApplicationContext(), RequiredPermission.class);
        startActivity(intent);
    }

    public void setRlSetting() {
        Intent intent = new Intent(getApplicationContext(), MainSetting.class);
        startActivity(intent);
        // finish() removes Settings, so it is not left in the back stack beneath MainSetting.
        finish();
    }

    public void setLlShareApp() {
        // The store link is built from getPackageName(), so it always points at the installed
        // app's own listing.
        String shareBody = "Download from playstore: \nhttp://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Wrapped in a chooser, so the user picks the sharing app each time instead of a saved
        // default.
        startActivity(Intent.createChooser(sharingIntent, "Share Via"));
    }


    public void setLlRateApp() {
        // setCancelable(false) means only the two buttons close the dialog; the back key and
        // outside taps do not.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setIcon(R.drawable.ic_rating);
        alertDialogBuilder.setTitle("Rate us");
        // set dialog message
        alertDialogBuilder
                .setMessage("If this app is really help you, please rate it. It will help us to grow.")
                .setCancelable(false)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The market scheme targets the Play Store app. If no app handles it,
                        // startActivity throws ActivityNotFoundException, and the catch opens the
                        // same listing as a web URL instead. NO_HISTORY keeps the store out of
                        // this task's history. NEW_DOCUMENT with MULTIPLE_TASK opens it as a
                        // separate document task.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .setNegativeButton("No, Thanks",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    public void setLlGiveFeedback() {
        // SENDTO with a mailto URI limits the handlers to email apps; the subject is prefilled and
        // the body is empty.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@mail.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, "Give feed back about our app");
        i.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(i, "Chooser Title"));
    }

    public void setLlMoreApp(){
        // Opens the publisher search page on the store. NEW_TASK starts it in its own task,
        // CLEAR_TOP clears activities above any existing instance, and NO_ANIMATION skips the
        // transition.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:Example+Publisher&hl=en"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Replaces the default back behavior: StartActivity is launched explicitly and Settings is
     * finished, so back always lands on StartActivity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), StartActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        // Runs on every resume. FastSave.init must precede AdMobConsent, which calls
        // FastSave.getInstance. Any exception is shown as a long toast and printed, so the screen
        // stays open.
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
     * Offline: the ad placeholder is collapsed. Online: the stored EEA flag and consent flag (both
     * default false when absent) choose between loading ads now and starting the consent process.
     * In the consent case, no ad loads in this call.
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
     * Stores the built request in banner_adRequest. When the non-personalized flag is set, the
     * AdMob adapter extras carry npa=1, which asks AdMob for non-personalized ads. Exceptions are
     * only printed.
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
     * Initializes the helper, inflates the ad_unified template without a parent, and lets
     * refreshAd load the native ad into the fl_adplaceholder frame.
     */
    public void NativeLoad(){
        natAds.initializeAd(this);
        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView)getLayoutInflater().inflate(R.layout.ad_unified, null);
        natAds.refreshAd(Settings.this, AppClass.ad_mob_native_ad_id,nativeAd,frameLayout,adView);
    }
}

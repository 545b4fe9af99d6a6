/*
 * Settings screen that applies the saved light or dark theme, lets the user flip it with a switch,
 * opens the privacy policy or a licenses dialog, and loads a native ad on each resume. The theme
 * flag lives in ThemeMode: it is read before the layout is built and written when the switch
 * changes, and a change restarts this activity so onCreate picks up the new theme. Ad loading runs
 * from onResume through AdMobConsent, which checks connectivity and the consent flags stored in
 * FastSave before calling LoadAd and NativeLoad.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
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

import de.psdev.licensesdialog.LicensesDialog;

public class MainSetting extends AppCompatActivity implements View.OnClickListener {
    //GOOGLE ADS VARIABLES
    private UnifiedNativeAd nativeAd;
    /**
     * The ad view and its placeholder are fetched again on every NativeLoad, so each resume hands
     * NativeAds a freshly inflated view.
     */
    UnifiedNativeAdView adView;
    FrameLayout frameLayout;
    NativeAds natAds = new NativeAds();
    Activity google_banner_activity = null;
    AdRequest banner_adRequest;

    //GOOGLE ADS VARIABLES END

    RelativeLayout rlPrivacyPolicy, rlLicense;
    Switch myswitch;
    ThemeMode themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView; otherwise the views
        // are inflated with the previous theme.
        themeMode = new ThemeMode(MainSetting.this);

        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rlPrivacyPolicy = findViewById(R.id.rlPrivacyPolicy);
        rlPrivacyPolicy.setOnClickListener(this);

        rlLicense = findViewById(R.id.rlLicense);
        rlLicense.setOnClickListener(this);


        myswitch = findViewById(R.id.myswitch);


        // The switch is set to match the saved state before its listener is attached, so this
        // initial setChecked does not set off the restart below.
        if (themeMode.getNightModeState()) {
            myswitch.setChecked(true);
        }


        // Toggling the theme restarts this screen so the new theme is applied
        myswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches save the new state, start a fresh copy of this screen and finish
                // the current one. For example, checking the switch stores true, and the new
                // instance's onCreate then applies darkTheme and shows the switch checked.
                if (isChecked) {
                    themeMode.setNightModeState(true);
                    Intent i = new Intent(getApplicationContext(), MainSetting.class);
                    startActivity(i);
                    finish();
                } else {
                    themeMode.setNightModeState(false);
                    Intent i = new Intent(getApplicationContext(), MainSetting.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlPrivacyPolicy:
                setRlPrivacyPolicy();
                break;
            case R.id.rlLicense:
                // Any exception from building or showing the licenses dialog is only printed, so
                // the user stays on this screen.
                try {
                    LicenseAgreement();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void LicenseAgreement() {
        new LicensesDialog.Builder(MainSetting.this)
                .setNotices(R.raw.notices)
                .build()
                .show();
    }


    public void setRlPrivacyPolicy() {
        Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * Back opens Settings explicitly and finishes this screen, instead of returning to the
     * previous entry in the task.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Settings.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FastSave is initialised on every resume before AdMobConsent reads through
        // FastSave.getInstance(). Any exception on this path is shown as a long toast and printed,
        // and does not crash the screen.
        try {
            // Google Ads
            FastSave.init(MainSetting.this);

            google_banner_activity = this;

            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }

    // GOOGLE ADS CODE START
    private void AdMobConsent() {
        // Offline, the ad placeholder is hidden. Online, ads load unless the EEA flag is set and
        // no consent has been stored yet; in that case AppHelper runs the consent process instead.
        // Both flags default to false, so a device with nothing saved counts as non-EEA and loads
        // ads.
        boolean isInternetPresent = AppHelper.isOnline(this);

        if (isInternetPresent) {
            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (EEA_USER) {
                // user is from EEA region
                boolean isAdsConsentSet = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (isAdsConsentSet) {
                    LoadAd();
                    NativeLoad();
                } else {
                    // show consent dialog
                    AppHelper.DoConsentProcess(MainSetting.this, google_banner_activity);
                }
            } else {
                // user is NOT from EEA region
                // we can display admob ads now
                LoadAd();
                NativeLoad();
            }
        } else {
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds an AdRequest into banner_adRequest. The extras bundle is attached only when the
     * stored non-personalized flag is true; otherwise a plain request with no extras is built.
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
                banner_adRequest = new AdRequest.Builder().build();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NativeLoad() {

        // NativeAds is initialised and then given the placeholder and a newly inflated ad_unified
        // view, to fill with the native ad for AppClass.ad_mob_native_ad_id.
        natAds.initializeAd(this);

        frameLayout = findViewById(R.id.fl_adplaceholder);
        adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        natAds.refreshAd(this, AppClass.ad_mob_native_ad_id, nativeAd, frameLayout, adView);
    }
}

/*
 * Screen that shows the activity_required_permission layout with a back arrow that simply finishes
 * it, plus a banner ad added on resume. The theme saved in ThemeMode is applied before the layout
 * is inflated. Each resume initialises FastSave and runs AdMobConsent, which loads the banner when
 * the device is online and the user is either outside the EEA or has consent already stored.
 * LoadAd then builds the request, creates a smart banner and swaps it into the ad container.
 */
package com.telvoto.apps.mobile.hardware.test.application.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppHelper;
import com.telvoto.apps.mobile.hardware.test.application.Prefrences.ThemeMode;
import com.telvoto.apps.mobile.hardware.test.application.R;

public class RequiredPermission extends AppCompatActivity {

    // BANNER ADS CODE START
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    // BANNER ADS CODE END
    Activity google_banner_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView, or the layout would
        // inflate with the old theme.
        ThemeMode themeMode = new ThemeMode(RequiredPermission.this);
        if (themeMode.getNightModeState()) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_required_permission);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes the screen, returning to whatever started it, with
                // no result set.
                finish();
            }
        });

    }

    // GOOGLE ADS CODE START
    @Override
    protected void onResume() {
        super.onResume();
        // FastSave must be initialised before AdMobConsent reads from it. Exceptions are shown as
        // a long toast and printed, and the screen stays open.
        try {
            // Google Ads
            FastSave.init(RequiredPermission.this);

            google_banner_activity = this;

            AdMobConsent();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            System.out.println(e.toString());
        }
    }


    private void AdMobConsent() {
        // Offline, nothing happens here and the container keeps its current contents. Missing
        // flags default to false, so a device with nothing saved is treated as non-EEA and gets a
        // banner.
        boolean isInternetPresent = AppHelper.isOnline(this);

        if (isInternetPresent) {
            boolean EEA_USER = FastSave.getInstance().getBoolean(AppClass.EEA_USER_KEY, false);
            if (EEA_USER) {
                // user is from EEA region
                boolean isAdsConsentSet = FastSave.getInstance().getBoolean(AppClass.ADS_CONSENT_SET_KEY, false);
                if (isAdsConsentSet) {
                    LoadAd();
                } else {
                    // show consent dialog
                    AppHelper.DoConsentProcess(RequiredPermission.this, google_banner_activity);
                }
            } else {
                // user is NOT from EEA region
                // we can display admob ads now
                LoadAd();
            }
        }
    }


    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            // Extras are added to the request only when the non-personalized flag is stored as
            // true; otherwise the request carries no extras.
            boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean(AppClass.SHOW_NON_PERSONALIZE_ADS_KEY, false);
            if (SHOW_NON_PERSONALIZE_ADS) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

            // GOOOGLE ADs
            // Initiate AdMob Ad
            AdView mAdView = new AdView(this);
            // A new AdView is created on every resume with the smart banner size and the app's
            // banner unit id, and it starts loading before it is attached to the container.
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(AppClass.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);

            // The banner fills the container's width and wraps its height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Find the Ad Container
            rel_ad_layout = findViewById(R.id.ad_banner_layout);
            // The banner of an earlier resume is destroyed and replaced, so one banner shows.
            if (rel_ad_layout.getChildCount() > 0) ((AdView) rel_ad_layout.getChildAt(0)).destroy();
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, params);
            // GOOOGLE ADs END

        } catch (Exception e) {
            // Any failure while building or attaching the banner is only printed, so the screen
            // remains usable without an ad.
            e.printStackTrace();
        }
    }
    // GOOGLE ADS CODE END
}

/*
 * Sets up process-wide state when the app starts: loads the native library, initialises ads and
 * FastSave, records whether a known store installer installed the app, splits the native string of
 * ad ids into AppClass fields, and requests consent info to store whether the user is in the EEA
 * or at an unknown location. Screens later read these FastSave keys and AppClass ids.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null before then.
     */
    private static FireBaseInitializeApp fire_base_app;

    // Returns the AdMob ids joined by "::"
    public native String StringAdmobCode();

    @Override
    public void onCreate() {

        super.onCreate();
        fire_base_app = this;
        MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));
        // FastSave must be initialised before getInstance is used just below.
        FastSave.init(getApplicationContext());
        boolean appFromPlayStore = verifyInstallerId(getApplicationContext());
        FastSave.getInstance().saveBoolean(AppClass.GOOGLE_PLAY_STORE_USER_KEY, appFromPlayStore); // Check App From Play Store

        String adMobIds = StringAdmobCode();
        // Expects at least five parts in this order; fewer throws ArrayIndexOutOfBoundsException
        // and stops onCreate. Example: "a::b::c::d::e" gives publisher a, app b, banner c,
        // interstitial d, native e.
        String[] ads = adMobIds.split("::");
        AppClass.admob_pub_id = ads[0];
        AppClass.admob_app_id = ads[1];
        AppClass.admob_banner_ad_unit = ads[2];
        AppClass.admob_interstial_ad_id = ads[3];
        AppClass.ad_mob_native_ad_id = ads[4];

        // The screens' AdMobConsent run the consent process only for users stored under this key.
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{AppClass.admob_pub_id}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The flag is written only on a successful update; on failure nothing is saved, so
                // readers fall back to false.
                FastSave.getInstance().saveBoolean(AppClass.EEA_USER_KEY, ConsentInformation.getInstance(FireBaseInitializeApp.this).isRequestLocationInEeaOrUnknown());
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
            }
        });
    }

    static {
        // Runs when the class loads, before onCreate can call the native method.
        System.loadLibrary("native-lib");
    }

    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so secondary dex classes can load before
        // onCreate.
        MultiDex.install(this);
    }

    public static synchronized FireBaseInitializeApp getInstance() {

        return fire_base_app;
    }
}

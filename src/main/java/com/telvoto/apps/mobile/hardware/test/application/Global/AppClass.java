/*
 * Holds app-wide static values shared by other classes: fixed web addresses, AdMob ids that stay
 * null until assigned at runtime, FastSave keys under which AppHelper stores the ad consent
 * choice, and a flag.
 */
package com.telvoto.apps.mobile.hardware.test.application.Global;

public class AppClass {

    public static String PRIVACY_URL = "http://app-privacy.example/PrivacyPolicy.html";
    /**
     * Ends in "id=", so a caller appends the package name to reach that app's store page.
     */
    public static String RATE_URL = "https://play.google.com/store/apps/details?id=";
    // The file that SpeedTest downloads.
    public static String SPEED_TEST_URL = "http://speed-test.example/download.bin";
    public static String MORE_URL = "https://play.google.com/store/apps/developer?id=Sample Developer";

    //Ad Mob
    public static String admob_app_id;
    public static String admob_pub_id;
    public static String admob_interstial_ad_id;
    public static String ad_mob_native_ad_id;
    public static String admob_banner_ad_unit;

    //Ads related
    public static final String ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET";
    public static final String GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USERS_ONLY";
    public static final String REMOVE_ADS_KEY = "REMOVE_ADS";
    /**
     * true means the user chose non-personalized ads, false means personalized.
     */
    public static final String SHOW_NON_PERSONALIZE_ADS_KEY = "SHOW_NON_PERSONALIZE_ADS";
    public static final String EEA_USER_KEY = "EEA_USER";
    public static boolean isFromMain;

}

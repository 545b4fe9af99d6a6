package com.telvoto.apps.mobile.hardware.test.application.GoogleAds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Helper for interstitial ads. It holds no state, so callers pass in the InterstitialAd they own.
 */
public class InterstitialAds {


    /**
     * The ad unit id is set before the first load, because the id can only be assigned once per
     * InterstitialAd.
     */
    public void loadAd(InterstitialAd interstitialAd, String adunit) {
        interstitialAd.setAdUnitId(adunit);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * The context must be an Activity because onAdClosed casts it. isFinish chooses between
     * closing that activity and opening destination_class.
     */
    public void adListener(final Context context, final InterstitialAd interstitialAd, final Class<?> destination_class, final boolean isFinish){

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if (isFinish){
                    ((Activity) context).finish();
                }else {
                    // Request code 1 is used. Screens such as ChargerTest reply with RESULT_FIRST_USER
                    // and a LOAD extra.
                    Intent listIntent = new Intent(context, destination_class);
                    ((Activity) context).startActivityForResult(listIntent, 1);
                }

            }
        });

    }
}

/*
 * initializeAd starts the ads SDK with the app id; refreshAd builds a loader for one unit and
 * sends one request, and when an ad arrives the callback fills the given ad view through
 * populateAdView and puts it into the frame.
 */
package com.telvoto.apps.mobile.hardware.test.application.GoogleAds;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;
import com.telvoto.apps.mobile.hardware.test.application.R;

/**
 * Helper for native ads: asks for an ad of a unit and shows it in the screen's ad frame.
 */
public class NativeAds {

    public void initializeAd(Context context) {
        MobileAds.initialize(context, AppClass.admob_app_id);
    }

    /**
     * The frame stays as it is until an ad arrives; then the ad is bound into adView, which
     * replaces the frame's content.
     */
    public void refreshAd(final Activity activity, String adUnitId, UnifiedNativeAd nativeAd,
                          final FrameLayout frameLayout, final UnifiedNativeAdView adView) {
        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // An ad that arrives after the screen began finishing is destroyed at once
                        // instead of being bound to views that are going away.
                        if (activity.isFinishing()) {
                            ad.destroy();
                            return;
                        }
                        populateAdView(ad, adView);
                        // Clearing first leaves the frame holding only this ad view, also when
                        // refreshAd runs again with the same frame and view.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        frameLayout.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        // The asset views are registered before setNativeAd so the ad view knows which views show
        // headline, body and action; the layout must give a TextView for the first two and a
        // Button for the last, or the casts below throw.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        adView.setNativeAd(ad);
    }
}

/*
 * Stand-in for Google's ads consent library (not served here). It keeps the status that
 * setConsentStatus stored, in the app's SharedPreferences (UNKNOWN before that), answers
 * requestConsentInfoUpdate with it, and takes every user to be in the EEA or of unknown location,
 * as there is no location server.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}

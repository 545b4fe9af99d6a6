/*
 * Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt). No ad ever loads:
 * every load reports its failure to the listener that was set.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

/*
 * Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt). No ad ever loads:
 * every load reports its failure to the listener that was set.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}

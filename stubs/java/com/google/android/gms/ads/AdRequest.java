/*
 * Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt). No ad ever loads:
 * every load reports its failure to the listener that was set.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for Google Play services location (the client library is served, but it works only
 * through the Google Play services app, which Robolectric does not have): just the members that
 * GPSTest and QuickText call, handing on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}

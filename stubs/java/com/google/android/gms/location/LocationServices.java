// Stand-in for Google Play services 6.5 location (com.google.android.gms.location): the real library is not served;
// this only lets SukGame's code run.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}

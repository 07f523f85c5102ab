// Stand-in for Google Play services 6.5 maps (com.google.android.gms.maps.model): the real library is not served;
// this only lets SukGame's code run.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Unlike the real LatLng, latitude is not clamped to ±90 nor longitude wrapped to ±180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

// Stand-in for Google Play services 6.5 maps (com.google.android.gms.maps.model): the real library is not served;
// this only lets SukGame's code run. It holds the drawable resource the marker icon is made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    // Not part of the real BitmapDescriptor: lets tests see which icon a marker shows.
    public int getResourceId() {
        return resourceId;
    }
}

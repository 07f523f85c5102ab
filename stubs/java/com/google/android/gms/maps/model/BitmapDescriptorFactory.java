// Stand-in for Google Play services 6.5 maps (com.google.android.gms.maps.model): the real library is not served;
// this only lets SukGame's code run.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

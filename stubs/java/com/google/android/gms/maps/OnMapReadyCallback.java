// Stand-in for Google Play services 6.5 maps (com.google.android.gms.maps): the real library is not served;
// this only lets SukGame's code run.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

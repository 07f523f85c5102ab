// Stand-in for Google Play services 6.5 maps (com.google.android.gms.maps.model): the real library is not served;
// this only lets SukGame's code run. A marker on a GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String title;
    private final BitmapDescriptor icon;
    private final LatLng position;
    private final List<Marker> mapMarkers;

    // Made by GoogleMap.addMarker: mapMarkers is the map's own list of markers.
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.title = options.title;
        this.icon = options.icon;
        this.position = options.position;
        this.mapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    // Not part of the real Marker: lets tests see which icon the marker shows.
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}

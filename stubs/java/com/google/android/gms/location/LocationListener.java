// Stand-in for Google Play services 6.5 location (com.google.android.gms.location): the real library is not served;
// this only lets SukGame's code run.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

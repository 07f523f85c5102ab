// Stand-in for Google Play services 6.5 maps (com.google.android.gms.maps): the real library is not served;
// this only lets SukGame's code run. There is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}

// Stand-in for Google Play services 6.5 (com.google.android.gms.common): the real library is not served;
// this only lets SukGame's code run. Only the callback interfaces are used.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

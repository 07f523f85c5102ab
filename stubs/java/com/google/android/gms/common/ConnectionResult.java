// Stand-in for Google Play services 6.5 (com.google.android.gms.common): the real library is not served;
// this only lets SukGame's code run. The stand-in client never fails to connect, so no result is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}

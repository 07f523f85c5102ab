// Stand-in for Google Play services 6.5 (com.google.android.gms.common.api): the real library is not served;
// this only lets SukGame's code run. It only names an API to add to a GoogleApiClient.
package com.google.android.gms.common.api;

public class Api {
}

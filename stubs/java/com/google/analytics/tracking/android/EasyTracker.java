// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the real library is not served;
// this only lets SukGame's code run. One tracker for the whole app, which sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStop(Activity activity) {
        // Nothing to report: the stand-in keeps no session.
    }
}

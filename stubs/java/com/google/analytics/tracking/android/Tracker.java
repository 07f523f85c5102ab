// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): the real library is not served;
// this only lets SukGame's code run. It keeps the fields that are set and sends nothing.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        // Nothing is sent: there is no analytics backend behind this stand-in.
    }
}

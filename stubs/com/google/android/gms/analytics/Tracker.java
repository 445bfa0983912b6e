// Stand-in for the Google Analytics tracker (Google Play services analytics): hits go to the log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String myTrackingId;
    private String myScreenName;

    Tracker(String trackingId) {
        myTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        myScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        if (myScreenName != null) {
            params.put("&cd", myScreenName);
        }
        Log.d("Analytics", myTrackingId + " " + params);
    }
}

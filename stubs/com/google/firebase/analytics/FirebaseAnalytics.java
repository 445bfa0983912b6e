// Stand-in for Firebase Analytics: events go to the log, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics ourInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FirebaseAnalytics();
        }
        return ourInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}

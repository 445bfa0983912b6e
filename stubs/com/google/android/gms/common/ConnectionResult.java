// Stand-in for a Google Play services connection result: an error code and an optional resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int myErrorCode;
    private final PendingIntent myResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        myErrorCode = errorCode;
        myResolution = resolution;
    }

    public int getErrorCode() {
        return myErrorCode;
    }

    /**
     * Google Play services also answers false for SUCCESS; this stub answers true whenever a
     * resolution was given.
     */
    public boolean hasResolution() {
        return myResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(myResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + myErrorCode + ", resolution=" + myResolution + "}";
    }
}

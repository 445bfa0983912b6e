// Stand-in for a fused location request (Google Play services location): priority, interval and displacement.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int myPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    long myInterval = 3600000;
    float mySmallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        myPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        myInterval = millis;
        return this;
    }

    // the platform manager has no separate fastest interval
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mySmallestDisplacement = meters;
        return this;
    }
}

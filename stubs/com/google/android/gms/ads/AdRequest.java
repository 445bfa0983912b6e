// Stand-in for the AdMob ad request (Google Play services ads): its error codes and builder.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        // build
        public AdRequest a() {
            return new AdRequest();
        }
    }
}

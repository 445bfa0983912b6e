// Stand-in for the visible region of a map (Google Play services maps VisibleRegion).
package com.google.android.gms.maps.model;

public final class u {
    public final LatLngBounds latLngBounds;

    public u(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

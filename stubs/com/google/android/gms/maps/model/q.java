// Stand-in for a map tile image (Google Play services maps Tile): encoded image bytes.
package com.google.android.gms.maps.model;

public final class q {
    public final int width;
    public final int height;
    public final byte[] data;

    public q(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}

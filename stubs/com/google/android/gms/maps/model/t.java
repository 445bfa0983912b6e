// Stand-in for a source of map tiles (Google Play services maps TileProvider).
package com.google.android.gms.maps.model;

public interface t {
    q getTile(int x, int y, int zoom);
}

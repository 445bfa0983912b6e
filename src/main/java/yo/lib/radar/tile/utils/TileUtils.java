/*
 * Converts between longitude or latitude and tile column or row at a zoom, clamping to the grid,
 * and back to tile edges. It also picks the tile under a point of the visible region and the
 * corner tiles of that region.
 */
package yo.lib.radar.tile.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.u;

/**
 * Slippy map (web Mercator) tile maths: at zoom z the world is 2^z by 2^z tiles, x growing east
 * from longitude -180 and y growing south from latitude 85.0511.
 */
public class TileUtils {

    public static class BoundingBox {
        public double north;
        public double south;
        public double east;
        public double west;
    }

    public static int lon2tileX(double lon, int zoom) {
        int n = 1 << zoom;
        // Example at zoom 5: longitude 0 gives 180/360·32 = 16, and longitude 180 gives 32,
        // clamped to 31.
        return clamp((int) Math.floor((lon + 180) / 360 * n), n);
    }

    public static int lat2tileY(double lat, int zoom) {
        int n = 1 << zoom;
        double rad = Math.toRadians(lat);
        // Latitude 0 gives ln(0+1) = 0, so row 0.5·32 = 16 at zoom 5. Latitudes past the grid's
        // edge, up to the poles where tan diverges, end out of range and are clamped.
        return clamp((int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n), n);
    }

    private static int clamp(int tile, int n) {
        // Keeps the tile within 0..n-1.
        return Math.max(0, Math.min(n - 1, tile));
    }

    private static double tile2lon(int x, int zoom) {
        // West edge of column x; x = 2^zoom gives 180.
        return x / (double) (1 << zoom) * 360 - 180;
    }

    private static double tile2lat(int y, int zoom) {
        // North edge of row y, the inverse of lat2tileY's formula; row y+1 gives the south edge.
        double n = Math.PI - 2 * Math.PI * y / (1 << zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public static BoundingBox tile2boundingBox(int x, int y, int zoom) {
        BoundingBox box = new BoundingBox();
        box.north = tile2lat(y, zoom);
        box.south = tile2lat(y + 1, zoom);
        box.west = tile2lon(x, zoom);
        box.east = tile2lon(x + 1, zoom);
        return box;
    }

    /**
     * The tile under the point, or null when the point lies outside the visible region.
     */
    public static BaseTileParams getBaseTileParams(LatLng point, u visibleRegion, int zoom) {
        LatLng ne = visibleRegion.latLngBounds.northeast;
        LatLng sw = visibleRegion.latLngBounds.southwest;
        // When sw.longitude exceeds ne.longitude, the region crosses the 180° meridian and the
        // point must be east of sw or west of ne. With sw 170 and ne -170, a point at 175 is
        // inside and one at 0 is outside.
        if (point.latitude < sw.latitude || point.latitude > ne.latitude || (sw.longitude <= ne.longitude ? (point.longitude < sw.longitude || point.longitude > ne.longitude) : (point.longitude < sw.longitude && point.longitude > ne.longitude))) {
            return null;
        }
        return new BaseTileParams(lon2tileX(point.longitude, zoom), lat2tileY(point.latitude, zoom), zoom);
    }

    public static TileRect getTileRect(u visibleRegion, int zoom) {
        LatLng ne = visibleRegion.latLngBounds.northeast;
        LatLng sw = visibleRegion.latLngBounds.southwest;
        // Across the 180° meridian, the north-east tile's x falls below the south-west tile's.
        return new TileRect(new BaseTileParams(lon2tileX(ne.longitude, zoom), lat2tileY(ne.latitude, zoom), zoom),
                new BaseTileParams(lon2tileX(sw.longitude, zoom), lat2tileY(sw.latitude, zoom), zoom));
    }
}

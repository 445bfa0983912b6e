/*
 * Checks TileUtils' tile numbering against worked points, and finding the base tile under a point
 * in a region that crosses the date line.
 */
package yo.lib.radar.tile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.u;

import org.junit.Test;

public class TileUtilsTest {

    @Test
    public void knownPointGivesKnownTileWhoseBoxContainsIt() {
        double lat = 51.5074;
        double lon = -0.1278;
        // The x matches floor((lon + 180) / 360 × 2^zoom): (179.8722 / 360) × 1024 = 511.6, so
        // 511. The latitude maps to row 340.
        assertEquals(511, TileUtils.lon2tileX(lon, 10));
        assertEquals(340, TileUtils.lat2tileY(lat, 10));
        TileUtils.BoundingBox box = TileUtils.tile2boundingBox(511, 340, 10);
        assertTrue(box.south < lat && lat < box.north);
        assertTrue(box.west < lon && lon < box.east);
        // Tile 0/0 at zoom 0 reaches the Mercator limit of about 85.0511 degrees north.
        assertEquals(85.0511, TileUtils.tile2boundingBox(0, 0, 0).north, 1e-4);
    }

    @Test
    public void regionAcrossTheDateLineFindsTheTileUnderAPointOnEitherSide() {
        // Running from 170 east to 170 west, the bounds cross the date line.
        u region = new u(new LatLngBounds(new LatLng(-20, 170), new LatLng(-10, -170)));
        // 177 gives (357 / 360) × 1024 = 1015.5, so 1015. -178 gives (2 / 360) × 1024 = 5.7, so 5.
        // Both lie in row 555 at latitude -15.
        assertEquals(new BaseTileParams(1015, 555, 10), TileUtils.getBaseTileParams(new LatLng(-15, 177), region, 10));
        assertEquals(new BaseTileParams(5, 555, 10), TileUtils.getBaseTileParams(new LatLng(-15, -178), region, 10));
        // Longitude 0 lies outside the region, so no tile is returned.
        assertNull(TileUtils.getBaseTileParams(new LatLng(-15, 0), region, 10));
    }
}

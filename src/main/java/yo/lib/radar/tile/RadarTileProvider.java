/*
 * Serves map tiles for a time period fixed at construction. Each x, y, zoom call is wrapped into a
 * TileParams and handed to the TileAdapter, which can be swapped at runtime.
 */
package yo.lib.radar.tile;

import com.google.android.gms.maps.model.q;
import com.google.android.gms.maps.model.t;

import yo.lib.radar.utils.Constants;
import yo.lib.radar.utils.Logger;

public class RadarTileProvider implements t {

    private static final String LOG_TAG = Constants.LOG_TAG + "::RadarTileProvider";

    public static final String CACHE_KEY_FORMAT = "%d_%d";
    private TileAdapter myTileAdapter;
    private TimePeriod myCurrentTimePeriod;

    public RadarTileProvider(TimePeriod currentTimePeriod, TileAdapter tileAdapter) {
        myCurrentTimePeriod = currentTimePeriod;
        myTileAdapter = tileAdapter;
    }

    @Override
    public q getTile(int x, int y, int zoom) {
        q tile = null;
        Logger.v(LOG_TAG, "getTile: x=%d, y=%d, myZoom=%d, myTileAdapter=%s", x, y, zoom, myTileAdapter);
        // With no adapter, or when the adapter throws, null is returned; the exception is only
        // logged and printed, never passed to the caller.
        if (myTileAdapter != null) {
            try {
                tile = myTileAdapter.getTile(new TileParams(x, y, zoom, myCurrentTimePeriod));
            } catch (Exception e) {
                Logger.v(LOG_TAG, "getTile: exception!!! %s", e);
                e.printStackTrace();
            }
        }

        return tile;
    }

    public void setTileAdapter(TileAdapter tileAdapter) {
        myTileAdapter = tileAdapter;
    }

    public interface TileAdapter {
        q getTile(TileParams tileParams);
    }
}

/*
 * Keeps two maps behind one lock. The first holds, for each frame and zoom, a container of tile
 * states and request counts. The second holds the loaded image for each tile of a frame.
 * updateCacheParams marks tiles as requested before they load. freeMemory drops every image and
 * forgets the loaded states, so those tiles count as unrequested again.
 */
package yo.lib.radar.tile.cache;

import com.google.android.gms.maps.model.q;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yo.lib.radar.tile.TileParams;
import yo.lib.radar.tile.TimePeriod;
import yo.lib.radar.tile.TimePeriodRequestParams;
import yo.lib.radar.tile.request.Request;

/**
 * Tile states per frame and zoom, and the loaded tile images.
 */
public class TileCache {
    /**
     * One container per frame and zoom, created on first use and kept until clear.
     */
    private final Map<TimePeriodRequestParams, TileOverlayItemContainer> myContainers = new HashMap<>();
    /**
     * Tile images keyed by frame and coordinates; getTileCount counts these, not the states.
     */
    private final Map<TileParams, q> myTiles = new HashMap<>();

    public synchronized void createTileCache(TimePeriodRequestParams params) {
        // Calling this again for the same frame and zoom keeps the existing container and its
        // counts.
        if (!myContainers.containsKey(params)) {
            myContainers.put(params, new TileOverlayItemContainer());
        }
    }

    /**
     * Takes the frame and zoom from the tile and delegates to the synchronized overload.
     */
    public void createTileCache(TileParams params) {
        createTileCache(new TimePeriodRequestParams(params.getTimePeriod(), params.getZoom()));
    }

    public synchronized boolean hasCacheFor(TimePeriod timePeriod, int zoom) {
        return myContainers.containsKey(new TimePeriodRequestParams(timePeriod, zoom));
    }

    /**
     * Null when no container was created for that frame and zoom.
     */
    public synchronized TileOverlayItemContainer getTileOverlayItems(TimePeriod timePeriod, int zoom) {
        return myContainers.get(new TimePeriodRequestParams(timePeriod, zoom));
    }

    public TileOverlayItemContainer getTileOverlayItems(TileParams params) {
        return getTileOverlayItems(params.getTimePeriod(), params.getZoom());
    }

    public synchronized q getTile(TileParams params) {
        return myTiles.get(params);
    }

    public synchronized void setTile(TileParams params, q tile) {
        myTiles.put(params, tile);
    }

    /**
     * Marks the requested tiles as loading.
     */
    public void updateCacheParams(List<Request> requests) {
        // Each request marks its tile as loading and bumps the container's count. Two requests for
        // the same tile count 2 while leaving a single state entry.
        for (Request request : requests) {
            TileParams params = request.getTileParams();
            createTileCache(params);
            getTileOverlayItems(params).addRequested(params);
        }
    }

    /**
     * Drops every loaded tile image; those tiles have to be loaded again.
     */
    public synchronized void freeMemory() {
        // Only tiles in state 2 are forgotten, lowering both counts. Example: a container at 5
        // requested and 5 loaded with 3 images in state 2 ends at 2 and 2, so loaded() stays true.
        // Loading and error states remain.
        for (TileParams params : myTiles.keySet()) {
            TileOverlayItemContainer container = myContainers.get(new TimePeriodRequestParams(params.getTimePeriod(), params.getZoom()));
            if (container != null && container.getTileState(params) == 2) {
                container.forget(params);
            }
        }
        myTiles.clear();
    }

    /**
     * Drops all states, counts and images at once.
     */
    public synchronized void clear() {
        myContainers.clear();
        myTiles.clear();
    }

    public synchronized int getTileCount() {
        return myTiles.size();
    }
}

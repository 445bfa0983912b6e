package yo.lib.radar.tile.cache;

import java.util.HashMap;
import java.util.Map;

import yo.lib.radar.tile.TileParams;

/**
 * Loading states of the tiles of one frame at one zoom: 0 none, 1 loading, 2 loaded, 3 error.
 * The frame is loaded when as many requests have finished as were made.
 */
public class TileOverlayItemContainer {
    private final Map<TileParams, Integer> myStates = new HashMap<>();
    private int myLoadedCount;
    private int myCurrentTileCount;

    public synchronized int getTileState(TileParams params) {
        Integer state = myStates.get(params);
        return state == null ? 0 : state;
    }

    public synchronized void setTileState(TileParams params, int state) {
        myStates.put(params, state);
    }

    /**
     * A request for the tile was made.
     */
    synchronized void addRequested(TileParams params) {
        myStates.put(params, 1);
        myCurrentTileCount++;
    }

    /**
     * The tile's image was dropped; it counts as neither requested nor loaded any more.
     */
    synchronized void forget(TileParams params) {
        if (myStates.remove(params) != null) {
            myCurrentTileCount--;
            myLoadedCount--;
        }
    }

    public synchronized void addLoadedCount(int count) {
        myLoadedCount += count;
    }

    public synchronized int getLoadedCount() {
        return myLoadedCount;
    }

    public synchronized int getCurrentTileCount() {
        return myCurrentTileCount;
    }

    public synchronized boolean loaded() {
        return myLoadedCount >= myCurrentTileCount;
    }
}

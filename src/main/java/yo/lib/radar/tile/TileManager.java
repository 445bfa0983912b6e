/*
 * Coordinates radar tile loading per time period and zoom. It builds download requests for the
 * tiles covering the visible region, skips tiles the TileCache already holds or is loading, and
 * sends the requests through the RequestManager. Each finished request returns through
 * onRequestFinished, which stores the image, records state 2 on success or 3 on failure, and
 * updates the period's loaded count. It then reports progress and completion to the
 * TileManagerListener. getTile and getTileParams read the same cache to draw tiles and hit-test
 * touches, using the zoom last set by configureTileCache as the current zoom.
 */
package yo.lib.radar.tile;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.q;
import com.google.android.gms.maps.model.u;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yo.lib.radar.tile.cache.TileCache;
import yo.lib.radar.tile.cache.TileOverlayItemContainer;
import yo.lib.radar.tile.request.Request;
import yo.lib.radar.tile.request.RequestManager;
import yo.lib.radar.tile.utils.BaseTileParams;
import yo.lib.radar.tile.utils.TileRect;
import yo.lib.radar.tile.utils.TileUtils;
import yo.lib.radar.utils.Constants;
import yo.lib.radar.utils.Logger;

public class TileManager implements MapTouchInterceptionListenerImpl.MapTouchTileProvider, RadarTileProvider.TileAdapter, Request.RequestListener {

    private static final String LOG_TAG = Constants.LOG_TAG + "::TileManager";
    /**
     * Bound to the main looper; progress and loading-finished callbacks are posted through it,
     * while onLoadedTimePeriod is called directly on whatever thread runs onRequestFinished.
     */
    private final Handler myCallbackHandler;
    /**
     * assets
     */
    private byte[] myLoadingTileImage;
    /**
     * Raw image bytes used to build the placeholder tiles for failed and loading states in
     * getTile.
     */
    private byte[] myErrorTileImage;

    /**
     * server request management
     */
    private final RequestManager myRequestManager = new RequestManager();
    private TileCache myTileCache;

    /**
     * listener and params
     */
    private TileManagerListener myListener;
    /**
     * Running total of requests sent since loading last fully finished; it is the denominator of
     * the progress percentage and is reset to zero once no requests remain.
     */
    private int myRequestsToLoad;

    /**
     * current settings
     */
    private int myZoom;
    /**
     * Tile count of the most recently computed visible rectangle, used by the memory estimate in
     * load.
     */
    private long myTilesPerVisibleRegion;

    public TileManager() {
        myCallbackHandler = new Handler(Looper.getMainLooper());
        myTileCache = new TileCache();
    }

    /**
     * True only when a container exists for the period at the current zoom and that container
     * reports itself loaded.
     */
    public boolean isLoaded(TimePeriod timePeriod) {
        TileOverlayItemContainer tileOverlayItems = myTileCache.getTileOverlayItems(timePeriod, myZoom);
        if (tileOverlayItems == null) {
            return false;
        }
        return tileOverlayItems.loaded();

    }

    public void setLoadingTileImage(byte[] loadingTileImage) {
        myLoadingTileImage = loadingTileImage;
    }

    public void setErrorTileImage(byte[] errorTileImage) {
        myErrorTileImage = errorTileImage;
    }

    public void configureTileCache(int currentZoom) {
        Logger.v(LOG_TAG, "configureTileCache: zoomLevel=%d", currentZoom);
        // Only records the zoom used as the current zoom elsewhere; no cache is created or cleared
        // here.
        myZoom = currentZoom;
    }

    public void cancelTileRequests() {
        myRequestManager.cancelAll();
    }

    public void setListener(TileManagerListener listener) {
        myListener = listener;
    }

    @Override
    public q getTile(TileParams tileParams) {
        TileOverlayItemContainer tileOverlayItems = myTileCache.getTileOverlayItems(tileParams);
        if (tileOverlayItems == null) {
            return null;
        }
        int tileState = tileOverlayItems.getTileState(tileParams);
        q tile = myTileCache.getTile(tileParams);
        Logger.v(LOG_TAG, "getTile: tile %s, state=%d, hasTile=%b", tileParams.toString(), tileState, tile != null);
        // State 3 yields the error image and state 1 the loading image. State 2 returns the cached
        // tile if one is stored; otherwise it falls through to default, which, like any other
        // state, returns null.
        switch (tileState) {
            case 3:
                tile = new q(Constants.TILE_SIZE, Constants.TILE_SIZE, myErrorTileImage);
                break;
            case 2:
                if (tile != null) {
                    break;
                }
            default:
                tile = null;
                break;
            case 1:
                tile = new q(Constants.TILE_SIZE, Constants.TILE_SIZE, myLoadingTileImage);
                break;
        }

        return tile;
    }

    @Override
    public FullTileParams getTileParams(LatLng geoPoint, TimePeriod timePeriod, u visibleRegion) {
        FullTileParams fullTileParams = null;
        TileOverlayItemContainer tileOverlayItems = myTileCache.getTileOverlayItems(timePeriod, myZoom);
        if (tileOverlayItems != null) {
            // Resolves the point to a tile at the current zoom; when TileUtils returns null, no
            // params are returned.
            BaseTileParams baseTileParams = TileUtils.getBaseTileParams(geoPoint, visibleRegion, myZoom);
            if (baseTileParams != null) {
                TileParams tileParams = new TileParams(baseTileParams, timePeriod);
                if (tileParams != null) {
                    fullTileParams = new FullTileParams(tileParams, tileOverlayItems.getTileState(tileParams));
                }
            }
        }
        return fullTileParams;
    }

    /**
     * Request listener method
     *
     * @param success  whether the request succeeded
     * @param request  the request
     */
    @Override
    public void onRequestFinished(boolean success, Request request) {
        Logger.v(LOG_TAG, "onRequestFinished: success=%b, %s, currentZoom=%d", success, request, myZoom);

        // A missing result becomes an empty byte array, so a tile object is still stored for the
        // request.
        byte[] bb = (request.getResult() != null ? request.getResult() : new byte[0]);

        TileParams tileParams = request.getTileParams();
        // Results for a period and zoom without a cache are dropped here, before any tile, state
        // or progress update.
        if (!myTileCache.hasCacheFor(tileParams.getTimePeriod(), tileParams.getZoom())) {
            return;
        }
        // Completion callbacks below go out only when the finished tile belongs to the zoom
        // currently shown.
        final boolean activeZoom = (tileParams.getZoom() == myZoom);

        q tile = new q(Constants.TILE_SIZE, Constants.TILE_SIZE, bb);
        myTileCache.setTile(tileParams, tile);

        // Both counts are captured for the posted Runnable; e.g. 10 requests to load with
        // getRequestCount returning 4 gives round(100 * 6 / 10) = 60 percent.
        final int requestCount = myRequestManager.getRequestCount();
        final int requestsToLoad = myRequestsToLoad;
        if (myListener != null) {
            myCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    myListener.onLoadingProgress(Math.round(100.0f * (requestsToLoad - requestCount) / requestsToLoad));
                }
            });
        }

        TileOverlayItemContainer tileOverlayItems = myTileCache.getTileOverlayItems(tileParams);
        if (tileOverlayItems == null) {
            Logger.v(LOG_TAG, "onRequestFinished: no such item container in cache!");

        } else {
            // Failed requests count toward the loaded count too, so a period can finish loading
            // with some tiles in state 3.
            tileOverlayItems.addLoadedCount(1);
            tileOverlayItems.setTileState(tileParams, (success ? 2 : 3));

            Logger.v(LOG_TAG, "onRequestFinished: loadedCount=%d, expectedCount=%d, totalRequestLeft=%d", tileOverlayItems.getLoadedCount(), tileOverlayItems.getCurrentTileCount(), requestCount);
            if (tileOverlayItems.loaded()) {
                Logger.v(LOG_TAG, "onRequestFinished: finished loading period");
                if (myListener != null && activeZoom) {
                    myListener.onLoadedTimePeriod(new TimePeriodRequestParams(request.getTileParams().getTimePeriod(), request.getTileParams().getZoom()));
                }

            }


            // No remaining requests ends the batch, and the running total resets so the next
            // batch's progress starts from zero.
            if (requestCount == 0) {
                Logger.v(LOG_TAG, "onRequestFinished: all loading finished.");
                myRequestsToLoad = 0;
                if (myListener != null && activeZoom) {
                    myCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            myListener.onLoadingFinished();
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads one tile at the current zoom, replacing the zoom in tileParams with myZoom. A tile in
     * state 1 or 2 is skipped, even without a stored image, returning false and posting
     * onLoadingFinished; otherwise one request is sent and true is returned.
     */
    public boolean load(TileParams tileParams) {

        boolean tileLoading = true;
        Logger.v(LOG_TAG, "load: tile=%s", tileParams);

        TimePeriod timePeriod = tileParams.getTimePeriod();
        // The cache must exist before the container lookup below, whose result is used without a
        // null check.
        myTileCache.createTileCache(tileParams);
        TileOverlayItemContainer tileOverlayItems = myTileCache.getTileOverlayItems(tileParams);
        int tileState = tileOverlayItems.getTileState(tileParams);
        if (tileState == 2 || tileState == 1) {
            Logger.v(LOG_TAG, "getTileRequestsForPeriod: skipping tile x=%d,y=%d, state=%d", tileParams.getX(), tileParams.getY(), tileState);
            myCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    myListener.onLoadingFinished();
                }
            });
            tileLoading = false;
        } else {
            Request request = new Request(new TileParams(tileParams.getX(), tileParams.getY(), myZoom, timePeriod));
            request.setListener(this);
            List<Request> requests = Collections.singletonList(request);
            myRequestsToLoad = myRequestsToLoad + requests.size();
            // The cache params are updated with the requests before they are sent.
            myTileCache.updateCacheParams(requests);
            myRequestManager.sendRequestGroup(requests);
        }

        return tileLoading;
    }

    /**
     * Requests every missing tile of the visible region for a period and zoom; when nothing needs
     * fetching, it only posts onLoadingFinished.
     */
    public void load(TimePeriodRequestParams requestParams, u visibleRegion) {
        Logger.v(LOG_TAG, "load: params=%s", requestParams);

        List<Request> requests = new ArrayList<>();
        myTileCache.createTileCache(requestParams);
        getTileRequestsForPeriod(requestParams.getTimePeriod(), requestParams.getZoom(), visibleRegion, requests);

        Logger.v(LOG_TAG, "load: requests to load=%d", requests.size());
        if (requests.isEmpty()) {
            myCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    myListener.onLoadingFinished();
                }
            });
        } else {
            // Cleanup runs unless free heap, taken as maxMemory minus totalMemory, exceeds both
            // twice the region estimate and the tile count times 12. With TILE_SIZE 256 and 12
            // tiles, the estimate is 12 * 256 * 256 * 4 = 3145728 bytes.
            long maxMemory = Runtime.getRuntime().maxMemory();
            long usedMemory = Runtime.getRuntime().totalMemory();
            long requestedMemory = myTilesPerVisibleRegion * Constants.TILE_SIZE * Constants.TILE_SIZE * 4;
            long cacheSize = myTileCache.getTileCount() * 4L * 3L;
            long availableMemory = maxMemory - usedMemory;
            boolean scheduledCleanUp = !(availableMemory > 2 * requestedMemory && availableMemory > cacheSize);
            if (scheduledCleanUp) {
                Logger.v(LOG_TAG, "load: freeing memory from redundant tiles.");
                freeMemory();
                System.gc();
                requests.clear();
                // Requests are rebuilt after freeing, because freeMemory may drop tiles that the
                // first pass skipped as already cached.
                getTileRequestsForPeriod(requestParams.getTimePeriod(), requestParams.getZoom(), visibleRegion, requests);
                Logger.v(LOG_TAG, "load: requests to load=%d after memory cleanup", requests.size());
            }
            // Added to, not replaced, so overlapping batches share one progress percentage.
            myRequestsToLoad = myRequestsToLoad + requests.size();
            myTileCache.updateCacheParams(requests);
            myRequestManager.sendRequestGroup(requests);
        }
    }

    private void freeMemory() {
        Logger.v(LOG_TAG, "freeMemory");
        myTileCache.freeMemory();
    }

    public void clear() {
        Logger.v(LOG_TAG, "clear");
        myTileCache.clear();
    }

    private long getTilesPerVisibleRegion(TileRect tileRect) {
        // Counts tiles inclusively on both axes, with the south-west y as the larger value; e.g. x
        // 3..5 and y 7..8 gives 3 * 2 = 6.
        return (tileRect.getNorthEastTile().getX() - tileRect.getSouthWestTile().getX() + 1) * (tileRect.getSouthWestTile().getY() - tileRect.getNorthEastTile().getY() + 1);
    }


    /**
     * <p>Method to get all needed tiles from a Google Maps visible region.
     * Usually, only the zoom, x and y params are need to calculate a tile path (for a server call).
     * However, time period information is added to the tile params in order to be able to match
     * tiles with their callbacks.</p>
     *
     * @param timePeriod    The time Period.
     * @param zoom          The zoom level.
     * @param visibleRegion Map visible region (visible bounds).
     * @param requests      The list the tile requests are added to.
     */
    private void getTileRequestsForPeriod(TimePeriod timePeriod, int zoom, u visibleRegion, List<Request> requests) {
        Logger.v(LOG_TAG, "getTileRequestsForPeriod: period=%s, zoom=%d", timePeriod.getFormatedTimeString(), zoom);

        TileRect tileRect = TileUtils.getTileRect(visibleRegion, zoom);
        BaseTileParams northEastTileParams = tileRect.getNorthEastTile();
        BaseTileParams southWestTileParams = tileRect.getSouthWestTile();

        // Also updates myTilesPerVisibleRegion, which load reads right after this call for its
        // memory estimate.
        myTilesPerVisibleRegion = getTilesPerVisibleRegion(tileRect);
        Logger.v(LOG_TAG, "getTileRequestsForPeriod: visible region tile count=%d northEastTileNumber x=%d,y=%d southWestTileNumber x=%d,y=%d", myTilesPerVisibleRegion, northEastTileParams.myX, northEastTileParams.myY, southWestTileParams.myX, southWestTileParams.myY);
        TileOverlayItemContainer tileOverlayItems = myTileCache.getTileOverlayItems(timePeriod, zoom);

        for (int x = southWestTileParams.myX; x <= northEastTileParams.myX; x++) {
            for (int y = northEastTileParams.myY; y <= southWestTileParams.myY; y++) {
                Logger.v(LOG_TAG, "getTileRequestsForPeriod: checking tile cache x=%d, y=%d", x, y);
                boolean tileLoaded = false;
                if (tileOverlayItems != null) {
                    TileParams tileParams = new TileParams(x, y, zoom, timePeriod);
                    int tileState = tileOverlayItems.getTileState(tileParams);
                    q tile = myTileCache.getTile(tileParams);
                    // A tile is skipped when it is in state 2 with its image still cached, or in
                    // state 1; state 2 without an image and state 3 are requested again. Without a
                    // container, every tile in the rectangle is requested.
                    tileLoaded = (tileState == 2 && tile != null || tileState == 1);
                    if (tileLoaded) {
                        Logger.v(LOG_TAG, "getTileRequestsForPeriod: skipping tile x=%d,y=%d, state=%d", x, y, tileState);
                        continue;
                    }
                }
                Logger.v(LOG_TAG, "getTileRequestsForPeriod: scheduling download ...");
                Request request = new Request(new TileParams(x, y, zoom, timePeriod));
                request.setListener(this);
                requests.add(request);
            }
        }
    }

    public RequestManager getRequestManager() {
        return myRequestManager;
    }


    /**
     * Prepares the cache for a period and zoom without sending any requests.
     */
    public void createCache(TimePeriodRequestParams requestParams) {
        Logger.v(LOG_TAG, "createCache: params=%s", requestParams);
        myTileCache.createTileCache(requestParams);
    }

    public int getTileCount() {
        return myTileCache.getTileCount();
    }

    public interface TileManagerListener {

        void onLoadingProgress(int progress);

        void onLoadingFinished();

        void onLoadedTimePeriod(TimePeriodRequestParams requestParams);
    }
}

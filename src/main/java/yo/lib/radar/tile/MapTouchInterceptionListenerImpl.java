/*
 * Decides whether a touch on the map should be intercepted and turned into a tile click.
 * hasInterceptingTile converts the touch to a geographic point through the map's projection and
 * asks the MapTouchTileProvider for the tile there in the current time period. For a tile in state
 * 3, it checks whether the touch falls inside the tile's inset button rectangle and, if so,
 * remembers that tile. onTouch then fires the click listener on ACTION_UP only if the release is
 * still inside that rectangle, and clears the remembered tile. Until setCurrentTimePeriod is
 * called, nothing is intercepted.
 */
package yo.lib.radar.tile;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.u;

import yo.lib.radar.tile.utils.BaseTileParams;
import yo.lib.radar.tile.utils.TileUtils;
import yo.lib.radar.tile.view.MapTouchInterceptionListener;
import yo.lib.radar.utils.Constants;
import yo.lib.radar.utils.Logger;

public class MapTouchInterceptionListenerImpl implements MapTouchInterceptionListener {

    private static final String LOG_TAG = Constants.LOG_TAG + "::MapTouchInterceptionListenerImpl";
    private final c_2 myMap;
    private final MapTouchTileProvider myTileProvider;
    private MapTouchInterceptionListenerImpl.MapTileClickListener myMapTileClickListener;
    /**
     * Set by hasInterceptingTile when a touch lands on a tile button; onTouch reads it and clears
     * it on ACTION_UP.
     */
    private FullTileParams myLastTileParams;
    private TimePeriod myCurrentTimePeriod;

    public MapTouchInterceptionListenerImpl(c_2 map, MapTouchTileProvider tileProvider) {
        myMap = map;
        myTileProvider = tileProvider;
    }

    public void setMapTileClickListener(MapTileClickListener mapTileClickListener) {
        this.myMapTileClickListener = mapTileClickListener;
    }

    @Override
    public boolean hasInterceptingTile(MotionEvent ev) {
        boolean isHasInterceptingTile = false;

        if (myCurrentTimePeriod == null)
            return isHasInterceptingTile;

        f projection = myMap.e();
        // Touch coordinates are rounded to whole pixels, e.g. (10.6, 20.4) becomes (11, 20),
        // before being converted to a geographic point.
        Point screenPoint = new Point(Math.round(ev.getX()), Math.round(ev.getY()));
        LatLng geoPoint = projection.a(screenPoint);
        FullTileParams tileParams = myTileProvider.getTileParams(geoPoint, myCurrentTimePeriod, projection.a());

        if (tileParams != null) {
            // Only state 3, which TileManager sets for failed requests, has a tappable button;
            // other states and a null result leave the touch to the map.
            switch (tileParams.getState()) {
                case 3:
                    Logger.v(LOG_TAG, "hasInterceptingTile: tile=%s", tileParams.toString());
                    RectF buttonRect = getTileButtonRect(tileParams.getBaseTileParams(), projection);

                    if (buttonRect.contains(ev.getX(), ev.getY())) {
                        myLastTileParams = tileParams;

                        Logger.v(LOG_TAG, "hasInterceptingTile: button touch!");
                        isHasInterceptingTile = true;
                    }

                    break;
            }
        }

        return isHasInterceptingTile;
    }

    @Override
    public boolean onTouch(MotionEvent ev) {

        // A click needs both an intercepted touch-down and a release inside the rectangle, which
        // is recomputed with the projection at release time.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Logger.v(LOG_TAG, "onTouch: ev=%s", ev);
            if (myLastTileParams != null) {
                f projection = myMap.e();
                RectF buttonRect = getTileButtonRect(myLastTileParams.getBaseTileParams(), projection);

                if (buttonRect.contains(ev.getX(), ev.getY())) {
                    if (myMapTileClickListener != null) {
                        myMapTileClickListener.onMapTileClick(myLastTileParams);
                    }
                }
            }

            // Cleared on every ACTION_UP, whether or not a click fired, so a stale tile cannot
            // trigger a later click.
            myLastTileParams = null;
        }

        return false;
    }

    /**
     * Projects the tile's north-west and south-east corners to screen points and insets each side
     * by TILE_BUTTON_OFFSET; e.g. corners (0,0) and (256,256) with an offset of 20 give
     * (20,20)-(236,236).
     */
    private RectF getTileButtonRect(BaseTileParams baseTileParams, f projection) {
        TileUtils.BoundingBox bbox = TileUtils.tile2boundingBox(baseTileParams.getX(), baseTileParams.getY(), baseTileParams.getZoom());

        LatLng nw = new LatLng(bbox.north, bbox.west);
        Point nwp = projection.a(nw);
        LatLng se = new LatLng(bbox.south, bbox.east);
        Point sep = projection.a(se);
        int offset = Constants.TILE_BUTTON_OFFSET;

        return new RectF(nwp.x + offset, nwp.y + offset, sep.x - offset, sep.y - offset);
    }

    public void setCurrentTimePeriod(TimePeriod timePeriod) {
        myCurrentTimePeriod = timePeriod;
    }

    public interface MapTouchTileProvider {
        FullTileParams getTileParams(LatLng geoPoint, TimePeriod timePeriod, u visibleRegion);
    }

    public interface MapTileClickListener {
        void onMapTileClick(FullTileParams tileParams);
    }
}

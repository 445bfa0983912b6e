/*
 * Pairs a tile of one frame with a snapshot of its loading state. It can also be stripped back to
 * bare coordinates.
 */
package yo.lib.radar.tile;

import yo.lib.radar.tile.utils.BaseTileParams;

/**
 * A tile with its loading state: 0 none, 1 loading, 2 loaded, 3 error.
 */
public class FullTileParams extends TileParams {
    private final int myState;

    public FullTileParams(TileParams params, int state) {
        // The frame is taken from the given params themselves.
        super(params, params.getTimePeriod());
        myState = state;
    }

    public int getState() {
        return myState;
    }

    /**
     * The result drops the frame and the state, keeping only x, y and zoom.
     */
    public BaseTileParams getBaseTileParams() {
        return new BaseTileParams(getX(), getY(), getZoom());
    }

    /**
     * The state is printed but plays no part in equals or hashCode, which are inherited from
     * TileParams.
     */
    @Override
    public String toString() {
        return super.toString() + ", state=" + myState;
    }
}

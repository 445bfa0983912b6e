/*
 * Adds the frame to a tile's coordinates. This is the key under which TileCache keeps tile images
 * and TileOverlayItemContainer keeps tile states.
 */
package yo.lib.radar.tile;

import yo.lib.radar.tile.utils.BaseTileParams;

/**
 * A tile of one radar frame.
 */
public class TileParams extends BaseTileParams {
    private final TimePeriod myTimePeriod;

    public TileParams(int x, int y, int zoom, TimePeriod timePeriod) {
        super(x, y, zoom);
        myTimePeriod = timePeriod;
    }

    public TileParams(BaseTileParams params, TimePeriod timePeriod) {
        this(params.getX(), params.getY(), params.getZoom(), timePeriod);
    }

    public TimePeriod getTimePeriod() {
        return myTimePeriod;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when x, y, zoom and the frame id all match; the same tile in two frames makes
        // two distinct keys.
        return super.equals(o) && o instanceof TileParams && myTimePeriod.equals(((TileParams) o).myTimePeriod);
    }

    @Override
    public int hashCode() {
        // Extends the coordinate hash with the frame's hash, so equal params always hash alike.
        return super.hashCode() * 31 + myTimePeriod.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + ", period=" + myTimePeriod;
    }
}

/*
 * Names all tiles of one frame at one zoom, with value equality. It keys TileCache's containers
 * and is what TileManager.load receives.
 */
package yo.lib.radar.tile;

/**
 * All the tiles of a radar frame at one zoom.
 */
public class TimePeriodRequestParams {
    private final TimePeriod myTimePeriod;
    private final int myZoom;

    public TimePeriodRequestParams(TimePeriod timePeriod, int zoom) {
        myTimePeriod = timePeriod;
        myZoom = zoom;
    }

    public TimePeriod getTimePeriod() {
        return myTimePeriod;
    }

    public int getZoom() {
        return myZoom;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the zooms and the frame ids match.
        return o instanceof TimePeriodRequestParams && ((TimePeriodRequestParams) o).myZoom == myZoom
                && ((TimePeriodRequestParams) o).myTimePeriod.equals(myTimePeriod);
    }

    @Override
    public int hashCode() {
        // The frame id's hash times 31 plus the zoom, so the same frame at zooms 5 and 6 hashes
        // differently.
        return myTimePeriod.hashCode() * 31 + myZoom;
    }

    @Override
    public String toString() {
        return "period=" + myTimePeriod + ", zoom=" + myZoom;
    }
}

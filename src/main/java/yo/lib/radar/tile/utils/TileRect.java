package yo.lib.radar.tile.utils;

/**
 * The tiles covering a map region, from its north-east to its south-west corner tile.
 */
public class TileRect {
    private final BaseTileParams myNorthEast;
    private final BaseTileParams mySouthWest;

    public TileRect(BaseTileParams northEast, BaseTileParams southWest) {
        myNorthEast = northEast;
        mySouthWest = southWest;
    }

    public BaseTileParams getNorthEastTile() {
        return myNorthEast;
    }

    public BaseTileParams getSouthWestTile() {
        return mySouthWest;
    }
}

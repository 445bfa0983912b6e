package yo.lib.radar.utils;

public class Constants {
    public static final String LOG_TAG = "Radar";
    /** Side of a map tile, px. */
    public static final int TILE_SIZE = 256;
    /** Inset of an error tile's retry button from the tile's edges, px. */
    public static final int TILE_BUTTON_OFFSET = 64;
}

// Stand-in for a tile overlay on a map (Google Play services maps): its provider is asked for the visible tiles on each draw.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    public final t provider;
    private final Runnable myOnChange;
    private boolean myIsRemoved;

    public TileOverlay(t provider, Runnable onChange) {
        this.provider = provider;
        myOnChange = onChange;
    }

    public boolean isRemoved() {
        return myIsRemoved;
    }

    public void remove() {
        myIsRemoved = true;
        myOnChange.run();
    }

    // the tiles are asked again on the next draw
    public void clearTileCache() {
        myOnChange.run();
    }
}

/*
 * Value object for a tile's x, y and zoom. equals and hashCode read the public fields, so these
 * must not change while the object is a map key.
 */
package yo.lib.radar.tile.utils;

/**
 * A slippy map tile: x, y at a zoom.
 */
public class BaseTileParams {
    public int myX;
    public int myY;
    public int myZoom;

    public BaseTileParams(int x, int y, int zoom) {
        myX = x;
        myY = y;
        myZoom = zoom;
    }

    public int getX() {
        return myX;
    }

    public int getY() {
        return myY;
    }

    public int getZoom() {
        return myZoom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseTileParams)) {
            return false;
        }
        BaseTileParams p = (BaseTileParams) o;
        return p.myX == myX && p.myY == myY && p.myZoom == myZoom;
    }

    @Override
    public int hashCode() {
        // Example: zoom 5, x 17, y 10 gives (5·31+17)·31+10 = 5342.
        return (myZoom * 31 + myX) * 31 + myY;
    }

    @Override
    public String toString() {
        return "x=" + myX + ", y=" + myY + ", zoom=" + myZoom;
    }
}

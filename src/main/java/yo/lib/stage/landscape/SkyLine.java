package yo.lib.stage.landscape;

import rs.lib.pixi.Point;

/**
 * Top outline of the land in vector units, points ordered left to right.
 */
public class SkyLine {
    public Point[] points;

    public SkyLine(Point[] points) {
        this.points = points;
    }
}

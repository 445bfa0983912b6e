/*
 * An axis-aligned rectangle from (x, y) with a width and height, used for hit areas and clipping.
 */
package rs.lib.pixi;

public class Rectangle {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rectangle() {
    }

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The left and top edges are inside, the right and bottom edges outside. For example, (0, 0,
     * 10, 10) contains (0, 0) but not (10, 5).
     */
    public boolean contains(float px, float py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /**
     * The common part of both rectangles, or null when they do not overlap.
     */
    public Rectangle intersection(Rectangle r) {
        float left = Math.max(x, r.x);
        float top = Math.max(y, r.y);
        float right = Math.min(x + width, r.x + r.width);
        float bottom = Math.min(y + height, r.y + r.height);
        // Rectangles that only touch at an edge count as not overlapping, so a zero-size result is
        // returned as null.
        if (right <= left || bottom <= top) return null;
        return new Rectangle(left, top, right - left, bottom - top);
    }
}

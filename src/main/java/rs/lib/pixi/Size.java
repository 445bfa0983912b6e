/*
 * A mutable width and height pair; both start at zero.
 */
package rs.lib.pixi;

public class Size {
    public float width;
    public float height;
}

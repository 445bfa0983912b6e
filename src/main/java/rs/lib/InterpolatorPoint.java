/*
 * A FloatInterpolator point: position x and its value, boxed as Float.
 */
package rs.lib;

public class InterpolatorPoint {
    public float x;
    public Object value;

    public InterpolatorPoint(float x, float value) {
        this.x = x;
        this.value = value;
    }
}

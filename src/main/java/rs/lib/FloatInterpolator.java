package rs.lib;

/**
 * Piecewise-linear function through points sorted by x; held at the end values outside them.
 */
public class FloatInterpolator {
    private InterpolatorPoint[] myPoints;

    public FloatInterpolator(InterpolatorPoint[] points) {
        myPoints = points;
    }

    public Object get(float x) {
        InterpolatorPoint[] p = myPoints;
        if (x <= p[0].x) return p[0].value;
        for (int i = 1; i < p.length; i++) {
            if (x <= p[i].x) {
                float a = (Float) p[i - 1].value;
                float b = (Float) p[i].value;
                float k = (x - p[i - 1].x) / (p[i].x - p[i - 1].x);
                return a + (b - a) * k;
            }
        }
        return p[p.length - 1].value;
    }
}

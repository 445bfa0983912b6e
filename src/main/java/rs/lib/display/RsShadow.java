package rs.lib.display;

/**
 * Text shadow: colour, alpha and offset.
 */
public class RsShadow {
    public int color;
    public float alpha;
    public float x;
    public float y;

    public RsShadow(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }
}

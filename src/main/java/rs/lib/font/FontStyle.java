package rs.lib.font;

/**
 * Text size in pixels, and whether it is bold.
 */
public class FontStyle {
    public final float size;
    public final boolean bold;

    public FontStyle(float size, boolean bold) {
        this.size = size;
        this.bold = bold;
    }
}

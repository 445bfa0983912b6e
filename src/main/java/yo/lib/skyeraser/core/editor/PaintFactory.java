/*
 * Builds new anti-aliased paints: an outline stroke of the given width and colour for borders, and
 * a solid fill in the given colour for corners. Each call returns a fresh Paint.
 */
package yo.lib.skyeraser.core.editor;

import android.graphics.Paint;

public class PaintFactory {

    public static Paint createBorderPaint(int width, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        return paint;
    }

    public static Paint createCornerPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }
}

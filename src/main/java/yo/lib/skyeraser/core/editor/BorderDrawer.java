/*
 * Draws a crop rectangle plus L-shaped marks at its four corners onto a canvas. Widths, corner
 * length and colour are read once from resources in the constructor, and both paints are built by
 * PaintFactory. onDraw then only issues drawRect calls with the given rectangle.
 */
package yo.lib.skyeraser.core.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import yo.lib.R;

public class BorderDrawer {

    private final Paint borderPaint;
    private final Paint cornerPaint;
    private final int cornerWidth;
    /**
     * Length of each arm of a corner mark, measured along the crop edge.
     */
    private final int cornerLendth;

    public BorderDrawer(Context context) {
        cornerWidth = context.getResources().getDimensionPixelOffset(R.dimen.crop_corner_width);
        cornerLendth = context.getResources().getDimensionPixelOffset(R.dimen.crop_corner_length);
        int borderWidth = context.getResources().getDimensionPixelOffset(R.dimen.crop_border_width);
        int borderColor = context.getResources().getColor(R.color.crop_border_color);
        borderPaint = PaintFactory.createBorderPaint(borderWidth, borderColor);
        cornerPaint = PaintFactory.createCornerPaint(borderColor);
    }

    /**
     * Each corner gets two rectangles: one arm along the vertical edge and one along the
     * horizontal edge. Both lie just outside the crop and overlap in a cornerWidth square at the
     * corner. Example with left 100, top 50, cornerWidth 4, cornerLendth 30: the top-left arms are
     * (96,46,100,80) and (96,46,130,50).
     */
    public void onDraw(Canvas canvas, Rect crop) {
        canvas.drawRect(crop, borderPaint);

        canvas.drawRect(crop.left - cornerWidth, crop.top - cornerWidth, crop.left, crop.top + cornerLendth, cornerPaint);
        canvas.drawRect(crop.left - cornerWidth, crop.top - cornerWidth, crop.left + cornerLendth, crop.top, cornerPaint);

        canvas.drawRect(crop.right - cornerLendth, crop.top - cornerWidth, crop.right + cornerWidth, crop.top, cornerPaint);
        canvas.drawRect(crop.right, crop.top - cornerWidth, crop.right + cornerWidth, crop.top + cornerLendth, cornerPaint);

        canvas.drawRect(crop.right, crop.bottom - cornerLendth, crop.right + cornerWidth, crop.bottom + cornerWidth, cornerPaint);
        canvas.drawRect(crop.right - cornerLendth, crop.bottom, crop.right + cornerWidth, crop.bottom + cornerWidth, cornerPaint);

        canvas.drawRect(crop.left - cornerWidth, crop.bottom, crop.left + cornerLendth, crop.bottom + cornerWidth, cornerPaint);
        canvas.drawRect(crop.left - cornerWidth, crop.bottom - cornerLendth, crop.left, crop.bottom + cornerWidth, cornerPaint);
    }
}

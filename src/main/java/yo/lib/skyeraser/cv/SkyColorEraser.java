/*
 * Each stroke calls startPath, then eraseColor for each touch point in bitmap coordinates, then
 * stopPath. The first in-bounds point fetches the holder's composite mask and samples the photo
 * colour at that point. At every point, the erased colour is painted into the mask within a circle
 * of half the stroke width, wherever the photo's channels are close to that sample.
 */
package yo.lib.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Color;

import yo.lib.skyeraser.core.model.AutoCutoutCommand;
import yo.lib.skyeraser.core.model.UndoHolder;

/**
 * The "trim" brush: along a stroke, marks as erased the pixels within the brush that are close to
 * the colour where the stroke began. The marks go straight into the undo holder's composite mask,
 * so they show at once; the finished stroke becomes one auto cut command.
 */
public class SkyColorEraser {
    private static final int ERASED_COLOR = 0xffdc0000;
    /**
     * Largest allowed difference in each of red, green and blue. For example, a sample of
     * (100,150,200) matches (140,110,200) but not (141,150,200).
     */
    private static final int TOLERANCE = 40;
    private float myStrokeWidth;
    private UndoHolder myUndoHolder;
    private Bitmap myTarget;
    private int myColor;
    private boolean myChanged;

    public SkyColorEraser(float strokeWidth) {
        myStrokeWidth = strokeWidth;
    }

    public void setUndoHolder(UndoHolder undoHolder) {
        myUndoHolder = undoHolder;
    }

    public void setStrokeWidth(float strokeWidth) {
        myStrokeWidth = strokeWidth;
    }

    public void startPath() {
        myTarget = null;
        myChanged = false;
    }

    public void eraseColor(Bitmap photo, int x, int y) {
        if (x < 0 || y < 0 || x >= photo.getWidth() || y >= photo.getHeight()) {
            return;
        }
        // Only the first in-bounds point of a stroke fixes the target mask and the colour; later
        // points keep comparing against that colour.
        if (myTarget == null) {
            myTarget = myUndoHolder.drawRedBitmap();
            myColor = photo.getPixel(x, y);
        }
        // The radius is half the stroke width, at least 1. Width 15 gives r = 7 and a 15x15 box.
        int r = Math.max(1, (int) (myStrokeWidth / 2));
        // The box is clipped to the photo. At x = 3 with r = 7 it starts at 0 and is 11 wide.
        int left = Math.max(0, x - r);
        int top = Math.max(0, y - r);
        int w = Math.min(photo.getWidth(), x + r + 1) - left;
        int h = Math.min(photo.getHeight(), y + r + 1) - top;
        int[] pixels = new int[w * h];
        int[] mask = new int[w * h];
        photo.getPixels(pixels, 0, w, left, top, w, h);
        // The mask is read at photo coordinates, so it must be at least the photo's size;
        // otherwise getPixels throws.
        myTarget.getPixels(mask, 0, w, left, top, w, h);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int dx = left + i - x;
                int dy = top + j - y;
                if (dx * dx + dy * dy <= r * r && isClose(pixels[j * w + i])) {
                    mask[j * w + i] = ERASED_COLOR;
                    myChanged = true;
                }
            }
        }
        // The whole box is written back, but only matched pixels differ from what was read.
        myTarget.setPixels(mask, 0, w, left, top, w, h);
    }

    private boolean isClose(int color) {
        return Math.abs(Color.red(color) - Color.red(myColor)) <= TOLERANCE
                && Math.abs(Color.green(color) - Color.green(myColor)) <= TOLERANCE
                && Math.abs(Color.blue(color) - Color.blue(myColor)) <= TOLERANCE;
    }

    public void stopPath() {
        // A stroke with no close pixels, or with only off-image points, pushes no command.
        if (myTarget != null && myChanged) {
            // The command has no previous, so saveCommand links it onto the holder's current top.
            myUndoHolder.saveCommand(new AutoCutoutCommand(myTarget, null));
        }
        myTarget = null;
    }

    public void recycle() {
        // Only references are dropped; the mask is not recycled here.
        myTarget = null;
        myUndoHolder = null;
    }
}

package yo.lib.skyeraser;

import android.graphics.Bitmap;

/**
 * Color kill callbacks
 */
public interface OnColorKillListener {
    /**
     * Called before ColorKill execution. After this method, ColorKill will be working on non UI thread.
     * This callback is called in UI thread.
     */
    void onPreColorKill(Bitmap bitmap);

    /**
     * Called on pixel touch, pointColor will not be processed, source xy
     */
    void onColorKill(float x, float y);

    /**
     * Called on ColorKill, pixel touch, pointColor will not be processed
     */
    void onColorKill(int w, boolean undo);

    /**
     * Called on ColorKill process done. This method should be called in UI thread
     */
    void onPostColorKill();

    /**
     * Called after onMultiTouchApply, pixel list will be processed
     */
    void onColorKill(int[] xy);

    /**
     * Called on read pixel colors
     */
    void onColorKill(int[] xy, int[] pix);
}

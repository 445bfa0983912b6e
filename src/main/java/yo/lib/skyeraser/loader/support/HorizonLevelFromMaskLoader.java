/*
 * Sets the horizon level of a PhotoData in the background, using its sky mask. setPhotoData must
 * be called before the loader starts, because loadInBackground reads the data without a check. The
 * loader always returns null; its result is the change it makes to landscapeInfo.
 */
package yo.lib.skyeraser.loader.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import yo.lib.skyeraser.core.PhotoData;

public class HorizonLevelFromMaskLoader extends android.support.v4.content.AsyncTaskLoader<Object> {

    private PhotoData myPhotoData;

    public HorizonLevelFromMaskLoader(Context context) {
        super(context);
    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        boolean detected = detectHorizonLevel();
        if (!detected && !myPhotoData.landscapeInfo.isHorizonLevelSet()) {
            myPhotoData.landscapeInfo.setHorizonLevel(
                    myPhotoData.photo.getHeight() / 2 * myPhotoData.sampleSize);
        }
        return null;
    }

    /**
     * Because the last nonzero pixel in row-major order wins, top.y ends up as the lowest row that
     * holds any mask pixel.
     */
    private boolean detectHorizonLevel() {
        boolean detected = false;
        if (myPhotoData.mask != null) {
            Bitmap bm = myPhotoData.mask;
            int w = bm.getWidth();
            int h = bm.getHeight();
            int[] pixels = new int[w * h];
            bm.getPixels(pixels, 0, w, 0, 0, w, h);
            // Position of the last non-empty mask pixel in scan order
            Point top = new Point();
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int pix = pixels[row * w + col];

                    if (pix != 0) {
                        top.y = row;
                        top.x = col;
                    }
                }
            }
            // Row 0, meaning no masked pixel or only the first row masked, counts as not detected.
            // Otherwise the row is scaled up by sampleSize, so row 300 with sampleSize 4 gives
            // 1200.
            if (top.y != 0) {
                myPhotoData.landscapeInfo.setHorizonLevel(top.y * myPhotoData.sampleSize);
                detected = true;
            }
        }
        return detected;
    }


    public void setPhotoData(PhotoData photoData) {
        myPhotoData = photoData;
    }
}

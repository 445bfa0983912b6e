package yo.lib.skyeraser.utils;

import android.graphics.RectF;

public class ScalingUtils {

    /**
     * Shrinks inOut to the largest rect with the aspect ratio of src that fits in it, centred.
     */
    public static void changeToFit(RectF src, RectF inOut) {
        if (src.width() <= 0 || src.height() <= 0) {
            return;
        }
        float scale = Math.min(inOut.width() / src.width(), inOut.height() / src.height());
        float w = src.width() * scale;
        float h = src.height() * scale;
        float cx = inOut.centerX();
        float cy = inOut.centerY();
        inOut.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }
}

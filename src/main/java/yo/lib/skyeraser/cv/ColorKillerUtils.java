/*
 * Estimates a bitmap's overall colour by averaging the red, green and blue of a grid of sampled
 * pixels.
 */
package yo.lib.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorKillerUtils {

    /**
     * The opaque average colour of about 64x64 samples spread over the bitmap.
     */
    public static int getDominantColor(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // With a step of w/64, a row gets about 64 samples. For example, width 200 gives step 3
        // and 67 samples (x = 0..198). Below 64 px every pixel is sampled.
        int stepX = Math.max(1, w / 64);
        int stepY = Math.max(1, h / 64);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int c = bitmap.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        // Alpha is dropped. Only a bitmap with zero width or height leaves n at 0, and that case
        // yields white.
        return n == 0 ? Color.WHITE : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }
}

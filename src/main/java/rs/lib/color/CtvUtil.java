package rs.lib.color;

import rs.lib.pixi.DisplayObject;

/**
 * Colour transform vectors (CTV): {r, g, b, a multipliers, r, g, b, a offsets (0..1)}; a colour
 * c becomes c * multiplier + offset.
 */
public class CtvUtil {
    public static final int SIZE = 8;

    public static float[] createVector() {
        return new float[]{1, 1, 1, 1, 0, 0, 0, 0};
    }

    /**
     * Writes the transform of light of the rgb colour into ctv.
     */
    public static void colorLightTransform(float[] ctv, int rgb) {
        colorLightTransform(ctv, rgb, 1);
    }

    public static void colorLightTransform(float[] ctv, int rgb, float alpha) {
        ctv[0] = ((rgb >> 16) & 0xff) / 255f;
        ctv[1] = ((rgb >> 8) & 0xff) / 255f;
        ctv[2] = (rgb & 0xff) / 255f;
        ctv[3] = alpha;
        ctv[4] = ctv[5] = ctv[6] = ctv[7] = 0;
    }

    /**
     * A new vector doing a, then b.
     */
    public static float[] concatTransforms(float[] a, float[] b) {
        float[] r = new float[SIZE];
        for (int i = 0; i < 4; i++) {
            r[i] = a[i] * b[i];
            r[i + 4] = a[i + 4] * b[i] + b[i + 4];
        }
        return r;
    }

    public static void fill(DisplayObject dob, float[] ctv) {
        dob.setColorTransform(ctv);
    }
}

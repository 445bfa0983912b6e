package yo.lib.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * Selects the photo pixels close to a picked colour. Closeness is an HSV tolerance derived from
 * the composite threshold (0..100); hue is ignored between nearly grey colours. The selection is
 * a mask bitmap painted with the mask colour; pixels set in the exclude mask are never selected.
 */
public class ColorKiller {
    private static final float GREY_SATURATION = 0.2f;
    private final int myMaskColor;
    private Bitmap myPhoto;
    private Bitmap myMask;
    private Bitmap myExcludeMask;
    private Bitmap myResult;
    private int myCompositeThreshold;
    private int myHue;
    private float mySaturation;
    private int myValue;
    private final float[] myTarget = new float[3];
    private final float[] myHsv = new float[3];

    public ColorKiller(int maskColor) {
        myMaskColor = maskColor;
        setCompositeThreshold(30);
    }

    public int getCompositeThreshold() {
        return myCompositeThreshold;
    }

    /**
     * 0 selects only the exact colour, 100 selects everything.
     */
    public void setCompositeThreshold(int threshold) {
        myCompositeThreshold = threshold;
        myHue = threshold * 180 / 100;
        mySaturation = threshold / 100f;
        myValue = threshold * 255 / 100;
    }

    /** Hue tolerance in degrees. */
    public float getHue() {
        return myHue;
    }

    public void setHue(int hue) {
        myHue = hue;
    }

    /** Saturation tolerance, 0..1. */
    public float getSaturation() {
        return mySaturation;
    }

    public void setSaturation(float saturation) {
        mySaturation = saturation;
    }

    /** Value (brightness) tolerance, 0..255. */
    public float getValue() {
        return myValue;
    }

    public void setValue(int value) {
        myValue = value;
    }

    public void setPhoto(Bitmap photo) {
        myPhoto = photo;
    }

    /**
     * The bitmap whose size the selection mask takes.
     */
    public void setMask(Bitmap mask) {
        myMask = mask;
    }

    public void setExcludeMask(Bitmap excludeMask) {
        myExcludeMask = excludeMask;
    }

    public Bitmap getMask() {
        return myResult;
    }

    /**
     * Sets the colour to select; the tolerances come from the threshold.
     */
    public void updateThreshold(int color) {
        Color.colorToHSV(color, myTarget);
    }

    /**
     * Selects every pixel of the photo close to the picked colour. False when none is.
     */
    public boolean cutPixels(float x, float y) {
        int[] pixels = readPhoto();
        boolean[] selected = new boolean[pixels.length];
        boolean any = false;
        for (int i = 0; i < pixels.length; i++) {
            if (matches(pixels[i])) {
                selected[i] = true;
                any = true;
            }
        }
        writeResult(selected);
        return any;
    }

    /**
     * Selects the pixels close to any of the given colours.
     */
    public boolean cutPixels(int[] colors) {
        int[] pixels = readPhoto();
        boolean[] selected = new boolean[pixels.length];
        boolean any = false;
        for (int color : colors) {
            updateThreshold(color);
            for (int i = 0; i < pixels.length; i++) {
                if (!selected[i] && matches(pixels[i])) {
                    selected[i] = true;
                    any = true;
                }
            }
        }
        writeResult(selected);
        return any;
    }

    /**
     * Selects the pixels close to the colours found at the points (xs[i], ys[i]).
     */
    public boolean cutPixels(int[] xs, int[] ys) {
        int[] colors = new int[xs.length];
        for (int i = 0; i < xs.length; i++) {
            colors[i] = myPhoto.getPixel(xs[i], ys[i]);
        }
        return cutPixels(colors);
    }

    /**
     * Grows the current selection by size pixels, in a square or a round shape.
     */
    public boolean cutPixels(int size, boolean isRectangle) {
        if (myResult == null) {
            return false;
        }
        int w = myResult.getWidth();
        int h = myResult.getHeight();
        int[] mask = new int[w * h];
        myResult.getPixels(mask, 0, w, 0, 0, w, h);
        boolean[] selected = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (mask[y * w + x] == 0) {
                    continue;
                }
                for (int dy = -size; dy <= size; dy++) {
                    for (int dx = -size; dx <= size; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < w && ny < h && (isRectangle || dx * dx + dy * dy <= size * size)) {
                            selected[ny * w + nx] = true;
                        }
                    }
                }
            }
        }
        writeResult(selected);
        return true;
    }

    /**
     * Selects the region of close colours connected (4-neighbours) to the point.
     */
    public void cutClosedArea(Point point) {
        int[] pixels = readPhoto();
        int w = myPhoto.getWidth();
        int h = myPhoto.getHeight();
        boolean[] selected = new boolean[pixels.length];
        boolean[] visited = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        int top = 0;
        int start = point.y * w + point.x;
        if (point.x >= 0 && point.y >= 0 && point.x < w && point.y < h && matches(pixels[start])) {
            stack[top++] = start;
            visited[start] = true;
        }
        while (top > 0) {
            int i = stack[--top];
            selected[i] = true;
            int x = i % w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int n : next) {
                if (n >= 0 && n < pixels.length && !visited[n] && matches(pixels[n])) {
                    visited[n] = true;
                    stack[top++] = n;
                }
            }
        }
        writeResult(selected);
    }

    private boolean matches(int color) {
        Color.colorToHSV(color, myHsv);
        float dh = Math.abs(myHsv[0] - myTarget[0]);
        dh = Math.min(dh, 360 - dh);
        boolean hueOk = dh <= myHue || Math.min(myHsv[1], myTarget[1]) < GREY_SATURATION;
        return hueOk && Math.abs(myHsv[1] - myTarget[1]) <= mySaturation
                && Math.abs(myHsv[2] - myTarget[2]) * 255 <= myValue;
    }

    private int[] readPhoto() {
        int w = myPhoto.getWidth();
        int h = myPhoto.getHeight();
        int[] pixels = new int[w * h];
        myPhoto.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    private void writeResult(boolean[] selected) {
        int w = myMask != null ? myMask.getWidth() : myPhoto.getWidth();
        int h = myMask != null ? myMask.getHeight() : myPhoto.getHeight();
        int[] exclude = null;
        if (myExcludeMask != null) {
            exclude = new int[w * h];
            myExcludeMask.getPixels(exclude, 0, w, 0, 0, w, h);
        }
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            if (selected[i] && (exclude == null || Color.alpha(exclude[i]) == 0)) {
                out[i] = myMaskColor;
            }
        }
        myResult = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }
}

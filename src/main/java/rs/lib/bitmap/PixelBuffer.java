package rs.lib.bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * RGBA pixels (4 bytes each, rows from the top) ready for a GL upload.
 */
public class PixelBuffer {
    private final int myWidth;
    private final int myHeight;
    private ByteBuffer myPixels;

    public PixelBuffer(int width, int height, ByteBuffer pixels) {
        myWidth = width;
        myHeight = height;
        myPixels = pixels;
    }

    public int getWidth() {
        return myWidth;
    }

    public int getHeight() {
        return myHeight;
    }

    /**
     * null once released.
     */
    public Buffer getPixels() {
        return myPixels;
    }

    public void release() {
        myPixels = null;
    }

    public boolean isReleased() {
        return myPixels == null;
    }
}

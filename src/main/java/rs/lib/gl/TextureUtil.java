/*
 * Turns an Android bitmap into a PixelBuffer whose bytes are ready for GL upload.
 */
package rs.lib.gl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rs.lib.bitmap.PixelBuffer;

public class TextureUtil {
    /**
     * Copies the bitmap into a direct buffer of premultiplied RGBA bytes, as GL takes them.
     */
    public static PixelBuffer createPixelBufferFromBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // The unsigned shift keeps alpha in 0..255, and each colour channel is scaled by it.
            // For example, red 255 at alpha 128 gives 255*128/255 = 128.
            int a = c >>> 24;
            buffer.put((byte) (((c >> 16) & 0xff) * a / 255));
            buffer.put((byte) (((c >> 8) & 0xff) * a / 255));
            buffer.put((byte) ((c & 0xff) * a / 255));
            buffer.put((byte) a);
        }
        // Rewinds the buffer so readers of the PixelBuffer start at the first pixel.
        buffer.position(0);
        return new PixelBuffer(w, h, buffer);
    }
}

/*
 * Records GLES20 texture and framebuffer calls in static maps, so tests can count uploads and read
 * pixels back without a GPU. A texture upload stores a copy of its pixels under the currently
 * bound texture name. glReadPixels looks up the texture attached to the bound framebuffer and
 * returns the four bytes at (x, y). Because all state is static, tests call reset() before each
 * run.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

import rs.lib.gl.TextureUtil;

/**
 * Test stand-in for the GPU's texture memory: keeps uploaded textures and reads pixels back from
 * the texture attached to the bound framebuffer. Enable with @Config(shadows = GpuShadow.class).
 */
@Implements(GLES20.class)
public class GpuShadow {
    /**
     * Pixel bytes, four per pixel, keyed by texture name. glDeleteTextures removes entries from
     * this map but not from widths.
     */
    static final HashMap<Integer, byte[]> textures = new HashMap<Integer, byte[]>();
    static final HashMap<Integer, Integer> widths = new HashMap<Integer, Integer>();
    /**
     * Maps a framebuffer name to the texture attached while it was bound.
     */
    static final HashMap<Integer, Integer> framebufferTextures = new HashMap<Integer, Integer>();
    /**
     * Counts glTexImage2D calls. Tests compare it with the number of uploads they expect.
     */
    static int uploads;
    /**
     * Texture names and framebuffer names come from this one counter, so the two kinds never share
     * a name. reset() leaves the counter and both bindings unchanged.
     */
    private static int ourNextName = 1;
    private static int ourBoundTexture;
    private static int ourBoundFramebuffer;

    public static void reset() {
        textures.clear();
        widths.clear();
        framebufferTextures.clear();
        uploads = 0;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) names[offset + i] = ourNextName++;
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] names, int offset) {
        glGenTextures(n, names, offset);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        ourBoundTexture = texture;
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) textures.remove(names[offset + i]);
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
            int format, int type, Buffer pixels) {
        // Working on a duplicate leaves the caller's buffer position untouched. Rewinding to 0
        // then copies from the start, whatever the caller's position was.
        ByteBuffer b = ((ByteBuffer) pixels).duplicate();
        b.position(0);
        // Reads exactly width*height*4 bytes. A buffer with fewer bytes makes get throw
        // BufferUnderflowException.
        byte[] data = new byte[width * height * 4];
        b.get(data);
        textures.put(ourBoundTexture, data);
        widths.put(ourBoundTexture, width);
        uploads++;
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        ourBoundFramebuffer = framebuffer;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        framebufferTextures.put(ourBoundFramebuffer, texture);
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        int texture = framebufferTextures.get(ourBoundFramebuffer);
        // Byte offset of pixel (x, y) in a texture stored row by row. For example, x=1, y=0 in a
        // texture 2 pixels wide gives (0*2+1)*4 = 4. Only those four bytes are copied, whatever
        // width and height are passed.
        int i = (y * widths.get(texture) + x) * 4;
        ((ByteBuffer) pixels).put(textures.get(texture), i, 4).position(0);
    }

    /**
     * A texture of the manager with the given ARGB pixels, one row.
     */
    public static BaseTexture createTexture(TextureManager tm, int... argb) {
        // A bitmap one pixel high holds the given colours in order, so pixel i of the texture is
        // argb[i].
        Bitmap bitmap = Bitmap.createBitmap(argb.length, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < argb.length; i++) bitmap.setPixel(i, 0, argb[i]);
        return tm.createTexture(TextureUtil.createPixelBufferFromBitmap(bitmap));
    }
}

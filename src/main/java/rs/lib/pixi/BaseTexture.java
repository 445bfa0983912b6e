/*
 * Holds a GL texture's pixel source and size, tracking whether the pixels came by path from
 * BitmapManager or were supplied directly. The constructors choose the source. selectPixelBuffer
 * records the size and fires onReload, and releasePixelBuffer gives pixels back according to their
 * origin: a path means BitmapManager releases them, no path means the buffer is released directly.
 * dispose runs its work once: it releases the pixels and unregisters the texture from its
 * TextureManager. readPixel reads a single texel back through the manager's framebuffer.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Signal;
import rs.lib.gl.TextureUtil;

public class BaseTexture {
    public static final int MEMORY_POLICY_DEFAULT = 0;
    public static final int MEMORY_POLICY_KEEP = 1;
    public static final int MEMORY_POLICY_FREE = 2;

    /**
     * Set to -1 by the base constructor; this class never assigns a texture name itself.
     */
    public int glTextureName;
    public Signal onReload = new Signal();
    public BaseTextureLoadTask.Builder loadTaskBuilder = null;
    public int dpiId = -1;
    public int filtering = 0;
    public int memoryPolicy = MEMORY_POLICY_DEFAULT;
    public float hackScale = 1;

    private String myPath;
    private boolean myIsAssetsPath = false;
    /**
     * Width and height stay -1 until a pixel buffer is selected, as when the path constructor
     * finds no bitmap.
     */
    protected int myWidth = -1;
    protected int myHeight = -1;
    private boolean myIsDisposed = false;
    private boolean myRepeatMode = false;
    private TextureManager myTextureManager;
    protected boolean myMipMapGenerated = false;
    private PixelBuffer myPixelBuffer = null;

    protected BaseTexture(TextureManager textureManager) {
        glTextureName = -1;
        myTextureManager = textureManager;
    }

    protected BaseTexture(TextureManager textureManager, String path, boolean isAssetsPath) {
        this(textureManager);
        myPath = path;
        myIsAssetsPath = isAssetsPath;
        // Pixels are requested and selected only when BitmapManager already returns a bitmap for
        // the path; otherwise the texture keeps no pixels and gets only a load task builder.
        PixelBuffer bitmap = BitmapManager.geti().getBitmap(path, isAssetsPath);
        if (bitmap != null) {
            BitmapManager.geti().requestBitmap(path, isAssetsPath);
            selectPixelBuffer(bitmap);
        }
        loadTaskBuilder = new SimpleTextureLoadTask.Builder(this);
    }

    protected BaseTexture(TextureManager textureManager, PixelBuffer pixelBuffer) {
        this(textureManager);

        // A null path marks the buffer as owned by this texture, so releasePixelBuffer calls
        // release on it instead of BitmapManager.
        myPath = null;
        selectPixelBuffer(pixelBuffer);
    }

    protected BaseTexture(TextureManager textureManager, Bitmap bitmap) {
        this(textureManager);

        selectBitmap(bitmap);
    }

    public void dispose() {
        if (myPath != null && myPath.indexOf("burdocks") != -1) {
            D.logBurdocksTexture("BaseTexture.dispose(), path=" + myPath, this);
        }
        // A repeated dispose is reported and ignored, so release and unregisterTexture happen at
        // most once.
        if (myIsDisposed) {
            D.severe("texture is already disposed, skipped, path=" + myPath);
            return;
        }

        myIsDisposed = true;
        releasePixelBuffer();
        myTextureManager.unregisterTexture(this);
    }

    public void selectBitmap(Bitmap bitmap) {
        PixelBuffer pixelBuffer = TextureUtil.createPixelBufferFromBitmap(bitmap);

        // Release runs while myPath still holds the old path, so a path-based bitmap goes back to
        // BitmapManager; clearing the path afterwards makes the new buffer owned by this texture.
        releasePixelBuffer();
        myPath = null;
        selectPixelBuffer(pixelBuffer);
    }

    public void setRepeatMode(boolean value) {
        if (myRepeatMode != value) {
            myRepeatMode = value;
        }
    }

    /**
     * Returns width of the texture in pixels
     */
    public int getWidth() {
        return myWidth;
    }

    /**
     * Returns height of the texture in pixels
     */
    public int getHeight() {
        return myHeight;
    }

    public String getPath() {
        return myPath;
    }

    public boolean isAssetsPath() {
        return myIsAssetsPath;
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    public PixelBuffer getPixelBuffer() {
        return myPixelBuffer;
    }

    public void selectPixelBuffer(PixelBuffer pixelBuffer) {
        // The buffer must be non-null because its size is read at once; onReload fires after the
        // size update, so listeners see the new dimensions.
        myPixelBuffer = pixelBuffer;
        myWidth = myPixelBuffer.getWidth();
        myHeight = myPixelBuffer.getHeight();

        onReload.dispatch(null);
    }

    protected void releasePixelBuffer() {
        // A pixel buffer without a path is released directly; one tied to a path is only dropped
        // here and released through BitmapManager by path and asset flag.
        if (myPath == null && myPixelBuffer != null) {
            myPixelBuffer.release();
            myPixelBuffer = null;
        } else if (myPixelBuffer != null) {
            myPixelBuffer = null;
            BitmapManager.geti().releaseBitmap(myPath, myIsAssetsPath);
        }
    }

    public long readPixel(int x, int y) {
        // bind our framebuffer with our texture for reading
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, myTextureManager.requestDefaultFrameBufferName());
        // Attaching the texture as color attachment 0 makes glReadPixels read from the texture
        // instead of the screen.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, glTextureName, 0);

        // Four bytes hold one RGBA pixel of unsigned bytes.
        ByteBuffer pixelBuffer = ByteBuffer.allocate(4);

        // read the RGBA value of the passed in coordinates.
        GLES20.glReadPixels(x, y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        int r, g, b, a;
        r = (int) pixelBuffer.get(0) & 0xff;
        g = (int) pixelBuffer.get(1) & 0xff;
        b = (int) pixelBuffer.get(2) & 0xff;
        a = (int) pixelBuffer.get(3) & 0xff;

        // Packs the channels as RRGGBBAA in a long, so a red value of 0x80 or more stays positive:
        // r=0x12, g=0x34, b=0x56, a=0x78 gives 0x12345678, and r=0xFF with the others zero gives
        // 4278190080.
        long pixelRRGGBBAA = ((long) r << 24) + ((long) g << 16) + ((long) b << 8) + a;

        // clean up
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        return pixelRRGGBBAA;
    }

    protected void checkGlError(String op) {
        int error;
        // Loops because GL can hold several error flags; each one is logged until GL_NO_ERROR
        // returns.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            D.severe(op + ", glError " + error);
        }
    }

    public boolean getRepeatMode() {
        return myRepeatMode;
    }

    public TextureManager getTextureManager() {
        return myTextureManager;
    }
}

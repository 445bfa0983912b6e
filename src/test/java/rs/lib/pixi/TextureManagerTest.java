/*
 * Tests the texture manager's life cycle with GpuShadow in place of GLES20: registration, upload
 * on draw, release of pixels, reload after context loss, and disposal. setUp clears the shadow's
 * static state, creates the bitmap manager, and builds a renderer with a 100x100 surface. Calling
 * onSurfaceCreated a second time plays the part of a lost GL context. GpuShadow.uploads counts how
 * many uploads reached GL.
 */
package rs.lib.pixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import rs.lib.bitmap.BitmapManager;
import rs.lib.thread.GLSurfaceViewThreadController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpuShadow.class)
public class TextureManagerTest {
    private PixiRenderer myRenderer;
    private TextureManager myTm;

    @Before
    public void setUp() {
        GpuShadow.reset();
        BitmapManager.instantiate(RuntimeEnvironment.getApplication());
        myRenderer = new PixiRenderer(new GLSurfaceViewThreadController(new GLSurfaceView(RuntimeEnvironment.getApplication())));
        myRenderer.onSurfaceCreated(null, null);
        myRenderer.onSurfaceChanged(null, 100, 100);
        myTm = myRenderer.getTextureManager();
    }

    @Test
    public void texturesAreUploadedOnDrawReleasedAndReloadedAfterContextLoss() {
        // 500x500 all-zero pixels. The size is large enough to add to the manager's GPU memory
        // counter, which the test checks at the end.
        BaseTexture t = GpuShadow.createTexture(myTm, new int[500 * 500]);
        myRenderer.stage.addChild(new Sprite(new Texture(t, new Rectangle(0, 0, 500, 500))));
        assertTrue(myTm.debugIsTextureRegistered(t));
        // A texture has no GL name (-1) until a frame has drawn it.
        assertEquals(-1, t.glTextureName);

        myRenderer.onDrawFrame(null);
        int name = t.glTextureName;
        assertNotEquals(-1, name);
        assertEquals(1, GpuShadow.uploads);
        // uploaded pixels are not kept by default
        assertNull(t.getPixelBuffer());

        // a texture made from pixels keeps them when asked to, so it survives a context loss
        myRenderer.keepBitmapsInMemory = true;
        BaseTexture kept = GpuShadow.createTexture(myTm, 0xff000000);
        myRenderer.stage.addChild(new Sprite(new Texture(kept, new Rectangle(0, 0, 1, 1))));
        myRenderer.onDrawFrame(null);
        assertEquals(2, GpuShadow.uploads);

        // After the simulated context loss, the kept texture loses its GL name but keeps its
        // pixels. The next frame uploads it again, which makes 3 uploads.
        myRenderer.onSurfaceCreated(null, null);
        assertTrue(myTm.getReloadTask().isSuccess());
        assertEquals(-1, kept.glTextureName);
        myRenderer.onDrawFrame(null);
        assertEquals(3, GpuShadow.uploads);
        assertNotEquals(-1, kept.glTextureName);

        t.dispose();
        kept.dispose();
        assertFalse(myTm.debugIsTextureRegistered(t));
        // The GL texture is deleted during update(), after dispose. That is why the check for the
        // deleted texture comes after this call.
        myTm.update();
        assertFalse(GpuShadow.textures.containsKey(kept.glTextureName));
        // the counter takes off what it added
        assertEquals(0, myTm.consumedGpuMb, 0);
    }

    @Test
    public void textureFromAPathIsLoadedAgainByItsReloadTask() throws Exception {
        File file = File.createTempFile("texture", ".png");
        // A 4x2 image written as PNG with AWT gives the loader a real file. The file is deleted at
        // the end of the test.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        javax.imageio.ImageIO.write(image, "png", file);
        String path = file.getPath();

        BaseTexture t = new BaseTexture(myTm, path, false);
        myTm.registerTexture(t);
        assertNull(t.getPixelBuffer());
        // The load runs to completion inside start(), since the size is asserted straight
        // afterwards.
        t.loadTaskBuilder.create().start();
        assertEquals(4, t.getWidth());
        assertEquals(2, t.getHeight());
        // The texture holds the same Bitmap instance that the bitmap manager hands out for this
        // path.
        assertTrue(BitmapManager.geti().getBitmap(path, false) == t.getPixelBuffer());

        myRenderer.stage.addChild(new Sprite(new Texture(t, new Rectangle(0, 0, 4, 2))));
        myRenderer.onDrawFrame(null);
        // uploaded and given back to the bitmap manager
        assertNull(BitmapManager.geti().getBitmap(path, false));

        // The reload task is expected to read the file again, since the pixels were given back
        // after the upload. That load makes upload number 2.
        myRenderer.onSurfaceCreated(null, null);
        assertTrue(myTm.getReloadTask().isSuccess());
        assertTrue(t.getPixelBuffer() != null);
        myRenderer.onDrawFrame(null);
        assertEquals(2, GpuShadow.uploads);
        file.delete();
    }

    @Test
    public void readPixelGivesTheColourAsRRGGBBAA() {
        BaseTexture t = GpuShadow.createTexture(myTm, 0xff0000ff, 0xffff8000);
        myRenderer.stage.addChild(new Sprite(new Texture(t, new Rectangle(0, 0, 2, 1))));
        myRenderer.onDrawFrame(null);
        // The shadow stores pixels in the order R, G, B, A. The pixel 0xffff8000 (A=ff, R=ff,
        // G=80, B=00) reads back as 0xFF8000FF, and 0xff0000ff reads back as 0x0000FFFF.
        assertEquals(0xFF8000FFL, t.readPixel(1, 0));
        assertEquals(0x0000FFFFL, t.readPixel(0, 0));
    }
}

/*
 * Checks landscape loading from two ends: a picture landscape packed into a .yla zip built on the
 * fly, and a load of a path that does not exist. The first writes a JSON descriptor, a solid photo
 * and a mask into the archive, shows it through StageFixture and reads the photo texture's pixels
 * back to see the masked pixel turned transparent. The second runs a LandscapeLoadTask on its own
 * and hands its null result to the stage, which falls back to its stub landscape.
 */
package yo.lib.stage.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rs.lib.pixi.Sprite;

import yo.lib.stage.StageFixture;

@RunWith(RobolectricTestRunner.class)
public class PictureLandscapeTest {
    @Rule
    public TemporaryFolder myFolder = new TemporaryFolder();

    /**
     * Writes one bitmap as its own zip entry at quality 100; the entry is closed here, so the next
     * putNextEntry starts cleanly.
     */
    private static void put(ZipOutputStream zip, String name, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        bitmap.compress(format, 100, zip);
        zip.closeEntry();
    }

    /**
     * The expected content scale of 400 is the larger of 480 / 4 = 120 and 800 / 2 = 400, the
     * factor that lets the 4 x 2 photo cover the whole stage.
     */
    @Test
    public void pictureLoadsFromAYlaWithTheMaskedSkyCleared() throws Exception {
        File file = myFolder.newFile("my.yla");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The descriptor names the other two entries by path, so the entry names passed to put
        // must match "photo.jpg" and "mask.png" exactly.
        zip.putNextEntry(new ZipEntry("landscape.ywlj"));
        zip.write("{\"id\": \"picture.my\", \"type\": \"picture\", \"photo\": \"photo.jpg\", \"mask\": \"mask.png\", \"horizonLevel\": 1}".getBytes("UTF-8"));
        zip.closeEntry();
        // A 4 x 2 photo filled with opaque green, so every pixel starts with full alpha.
        Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff00ff00);
        put(zip, "photo.jpg", photo, Bitmap.CompressFormat.JPEG);
        Bitmap mask = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // Only the mask's first pixel is set to white; the assertions below expect that pixel's
        // alpha cleared and the next one kept.
        mask.setPixel(0, 0, 0xffffffff);
        put(zip, "mask.png", mask, Bitmap.CompressFormat.PNG);
        zip.close();

        StageFixture fixture = new StageFixture();
        // Keeps the decoded bitmaps in memory so the texture's pixel buffer can be read back
        // below.
        fixture.renderer.keepBitmapsInMemory = true;
        Landscape landscape = fixture.show(file.getPath());
        assertTrue(landscape instanceof PictureLandscape);
        assertSame(landscape.info, LandscapeInfoCollection.geti().get("picture.my"));
        // The land takes the photo's width of 4 pixels.
        assertEquals(4, landscape.getLand().getWidth(), 0);
        Sprite sprite = (Sprite) StageFixture.find(landscape.getLand().getContentContainer(), "photo");
        ByteBuffer pixels = (ByteBuffer) sprite.getTexture().getBaseTexture().getPixelBuffer().getPixels();
        // At four bytes per pixel, byte 3 and byte 7 are the fourth bytes of the first and second
        // pixels: 0 where the mask was white, 0xff where it was not.
        assertEquals(0, pixels.get(3));
        assertEquals((byte) 0xff, pixels.get(7));
        // the photo covers the 480 x 800 stage
        assertEquals(400, landscape.getContentScale(), 0);
    }

    /**
     * The landscape is loaded without the fixture's show, so the failed task can be inspected
     * before its result reaches the stage.
     */
    @Test
    public void anUnknownLandscapeFailsAndTheStageShowsTheSky() {
        StageFixture fixture = new StageFixture();
        LandscapeLoadTask task = new LandscapeLoadTask(fixture.stage, "nowhere.ywlj");
        task.start();
        // start() has already finished by the time it returns here.
        assertTrue(task.isFinished());
        assertTrue(task.getError() != null);
        assertNull(task.landscape);
        // The stage is initialised before a landscape is selected; selecting the null landscape
        // makes it show its stub.
        fixture.stage.init();
        fixture.stage.selectLandscape(task.landscape);
        assertSame(fixture.stage.getStubLandscape(), fixture.stage.getLandscape());
    }
}

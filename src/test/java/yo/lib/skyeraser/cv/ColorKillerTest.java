/*
 * Checks ColorKiller on a 10x10 photo split by a ground column at x = 5. cutClosedArea fills only
 * the connected sky region around its start point, skipping the excluded pixel, and cutPixels then
 * marks matching pixels on both sides.
 */
package yo.lib.skyeraser.cv;

import static org.junit.Assert.assertEquals;
import static yo.lib.skyeraser.EditorTestUtil.GROUND;
import static yo.lib.skyeraser.EditorTestUtil.SKY;
import static yo.lib.skyeraser.EditorTestUtil.count;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorKillerTest {
    private static final int MARK = 0xffffff00;

    @Test
    public void closedAreaStopsAtOtherColoursAndExcludedPixelsAreKept() {
        // sky on both sides of a ground column at x = 5
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SKY);
        for (int y = 0; y < 10; y++) {
            photo.setPixel(5, y, GROUND);
        }
        Bitmap exclude = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The exclude mask marks (0, 0), which stays unmarked in both counts.
        exclude.setPixel(0, 0, 0xffdc0000);
        ColorKiller killer = new ColorKiller(MARK);
        killer.setPhoto(photo);
        killer.setMask(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        killer.setExcludeMask(exclude);
        killer.updateThreshold(SKY);

        killer.cutClosedArea(new Point(1, 1));
        // The left sky region is x 0 to 4 over 10 rows, 50 pixels, less the excluded one.
        assertEquals(50 - 1, count(killer.getMask(), MARK));
        assertEquals(0, killer.getMask().getPixel(0, 0));

        killer.cutPixels(1f, 1f);
        // cutPixels takes sky pixels whether they are connected or not: 100 less the ground
        // column's 10 is 90, less the excluded one.
        assertEquals(90 - 1, count(killer.getMask(), MARK));
    }
}

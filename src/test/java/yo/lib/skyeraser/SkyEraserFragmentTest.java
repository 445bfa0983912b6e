/*
 * Robolectric tests of the eraser screen on writePhoto's 40x30 two-colour photo: selecting the sky
 * by colour, changing the threshold and undoing, then painting and erasing the mask by hand and
 * taking the result through the horizon and properties screens to a saved archive. toEraser is
 * shared with PreviewActivityTest. Strokes are given in photo pixels and mapped to touches by
 * EditorTestUtil.stroke, and every colour step is followed by waitForColorKill before the mask is
 * read.
 */
package yo.lib.skyeraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.lib.skyeraser.EditorTestUtil.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipFile;

import rs.lib.RsTestUtil;

import yo.lib.R;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.DrawingView;
import yo.lib.skyeraser.ui.fragment.HorizonLevelFragment;
import yo.lib.skyeraser.ui.fragment.LandscapePropertiesFragment;
import yo.lib.skyeraser.ui.fragment.SkyEraserFragment;
import yo.lib.skyeraser.ui.view.HorizonView;

/**
 * Erasing the sky of a new photo, then its horizon, properties and save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyEraserFragmentTest {
    /**
     * The colour the drawing view's release mask uses for selected pixels; counts compare against
     * it exactly.
     */
    private static final int YELLOW = 0xffffff00;

    @Before
    public void setUp() {
        init();
    }

    /**
     * Goes from the crop screen forward to the confirmation screen, then next to the eraser, and
     * waits until the drawing view has its photo so strokes can be mapped onto it.
     */
    static DrawingView toEraser(SkyEraserActivity activity) {
        SkyEraserActivityTest.toConfirmation(activity);
        click(activity, R.id.next);
        waitFor(activity, SkyEraserFragment.class);
        final DrawingView view = (DrawingView) activity.findViewById(R.id.drawing);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return view.hasPhoto();
            }
        });
        return view;
    }

    /**
     * The wait ends once the progress container is no longer visible.
     */
    private static void waitForColorKill(final SkyEraserActivity activity) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return activity.findViewById(R.id.progress_container).getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void skyIsSelectedByColourWithThresholdAndUndone() throws Exception {
        SkyEraserActivity activity = SkyEraserActivityTest.openNewPhoto("sky.jpg");
        DrawingView view = toEraser(activity);
        // A tap at photo pixel (20, 5), inside the sky, selects by colour; the sky holds 600
        // pixels, and the 560 to 640 range allows for JPEG colour changes near the edge.
        stroke(view, 20, 5);
        waitForColorKill(activity);
        int selected = count(view.getReleaseMask(), YELLOW);
        assertTrue("selected " + selected, selected >= 560 && selected <= 640);

        SkyEraserFragment fragment = waitFor(activity, SkyEraserFragment.class);
        // At threshold 100 all 40 * 30 = 1200 pixels match, the ground included.
        fragment.onThresholdChanged(100);
        waitForColorKill(activity);
        assertEquals(40 * 30, count(view.getReleaseMask(), YELLOW));

        // A single undo leaves no pixel selected.
        click(activity, R.id.undoButton);
        assertEquals(0, count(view.getReleaseMask(), YELLOW));
    }

    @Test
    public void skyIsErasedAndRecoveredByHandThenSavedWithHorizonAndProperties() throws Exception {
        final SkyEraserActivity activity = SkyEraserActivityTest.openNewPhoto("hills.jpg");
        DrawingView view = toEraser(activity);
        // Selects the sky by colour, then the pen crosses rows 7 and 25 and the eraser covers row
        // 7 from x 0 to 8.
        stroke(view, 20, 5);
        waitForColorKill(activity);
        click(activity, R.id.penButton);
        stroke(view, 0, 7, 20, 7, 39, 7);
        stroke(view, 0, 25, 39, 25);
        click(activity, R.id.eraserButton);
        stroke(view, 0, 7, 8, 7);
        shadowOf(activity).clickMenuItem(R.id.forward);

        // Forward commits the mask into the photo data: (30, 7) lies on the pen's row 7 past the
        // erased stretch and is opaque, (2, 7) lies in the erased stretch, and (20, 25) lies on
        // the pen's ground row; both are 0.
        Bitmap mask = activity.getPhotoData().mask;
        assertEquals(0xff, mask.getPixel(30, 7) >>> 24);
        assertEquals(0, mask.getPixel(2, 7));
        assertEquals(0, mask.getPixel(20, 25));

        // the horizon: found under the erased sky, then dragged to the middle of the photo
        final HorizonLevelFragment horizonFragment = waitFor(activity, HorizonLevelFragment.class);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                // found on the loader's thread; the view gets the photo once the result is delivered
                return activity.getPhotoData().landscapeInfo.isHorizonLevelSet() && !horizonFragment.getLoaderManager().hasRunningLoaders();
            }
        });
        // The found level lies above row 15, where the ground starts.
        assertTrue(activity.getPhotoData().landscapeInfo.getHorizonLevel() < 15);
        HorizonView horizon = (HorizonView) activity.findViewById(R.id.horizon_image_view);
        long t = SystemClock.uptimeMillis();
        // A single MOVE at half the view's height, with no DOWN, moves the level to the photo's
        // middle, row 15 of 30, within one row.
        horizon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, horizon.getHeight() / 2f, 0));
        assertEquals(15, activity.getPhotoData().landscapeInfo.getHorizonLevel(), 1);

        shadowOf(activity).clickMenuItem(R.id.forward);
        waitFor(activity, LandscapePropertiesFragment.class);
        ((EditText) activity.findViewById(R.id.landscape_name)).setText("Hills");
        shadowOf(activity).clickMenuItem(R.id.forward);
        SkyEraserActivityTest.waitForResult(activity);

        ZipFile zip = new ZipFile(shadowOf(activity).getResultIntent().getData().getPath());
        InputStream in = zip.getInputStream(zip.getEntry("landscape.ywlj"));
        // The \A delimiter makes the whole entry one token.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // The pattern allows whitespace after the colon, and \b keeps a longer number such as 150
        // from matching.
        assertTrue(json, json.contains("\"Hills\"") && json.matches("(?s).*\"horizonLevel\":\\s*15\\b.*"));
        Bitmap saved = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("mask.png")));
        // The saved mask.png keeps the in-memory mask's values at those pixels.
        assertEquals(0xff, saved.getPixel(30, 7) >>> 24);
        assertEquals(0, saved.getPixel(20, 25));
        zip.close();
    }
}

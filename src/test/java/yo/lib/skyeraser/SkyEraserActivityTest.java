/*
 * Robolectric tests of SkyEraserActivity's photo intake: a new photo opened by file or through the
 * camera, a saved landscape archive opened again, and the edits and saves that follow. The static
 * helpers openNewPhoto, waitForPhoto, toConfirmation and waitForResult are shared with
 * SkyEraserFragmentTest and PreviewActivityTest, and they expect init to have run first, as setUp
 * does here. Each step idles the main looper until a screen or a state appears, because loading
 * and result delivery are waited for rather than assumed finished.
 */
package yo.lib.skyeraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.lib.skyeraser.EditorTestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

import rs.lib.RsTestUtil;
import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.editor.CropImageView;
import yo.lib.skyeraser.ui.fragment.CropFragment;
import yo.lib.skyeraser.ui.fragment.LandscapePropertiesFragment;
import yo.lib.skyeraser.ui.fragment.NewLandscapeConfirmationFragment;
import yo.lib.skyeraser.ui.fragment.SelectActionFragment;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * The editor's jobs that take a photo in, started from SkyEraserActivity's own intents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyEraserActivityTest {

    /**
     * Runs before every test so the context, the tracker and the storage permission are in place
     * before any activity is built.
     */
    @Before
    public void setUp() {
        init();
    }

    /**
     * Opens a freshly written photo as a new landscape and returns once the crop screen is laid
     * out and both photo and photoBlob are set, so callers can read getPhotoData() without null
     * checks.
     */
    static SkyEraserActivity openNewPhoto(String name) throws Exception {
        SkyEraserActivity activity = start(SkyEraserActivity.ACTION_OPEN_NEW_PHOTO, Uri.fromFile(writePhoto(name))).get();
        waitFor(activity, CropFragment.class);
        waitForPhoto(activity);
        return activity;
    }

    /**
     * Two waits: the first until both photo and photoBlob are set, and the second, whose condition
     * is always true, gives idleUntil one more pass so work posted after the load can run before
     * the caller goes on.
     */
    static void waitForPhoto(final SkyEraserActivity activity) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                PhotoData data = activity.getPhotoData();
                return data.photo != null && data.photoBlob != null;
            }
        });
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return true;
            }
        });
    }

    /**
     * Presses the forward menu item from the crop screen and waits for the new-landscape
     * confirmation screen, the route into the eraser used by SkyEraserFragmentTest.
     */
    static NewLandscapeConfirmationFragment toConfirmation(SkyEraserActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.forward);
        return waitFor(activity, NewLandscapeConfirmationFragment.class);
    }

    /**
     * A save and a failed open both end in the activity finishing, so isFinishing signals that a
     * result or an error is ready.
     */
    static void waitForResult(final Activity activity) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void newPhotoIsCroppedAndRotated() throws Exception {
        final SkyEraserActivity activity = openNewPhoto("lake.jpg");
        // writePhoto's width, so the photo is opened at full size.
        assertEquals(40, activity.getPhotoData().photo.getWidth());

        // A left turn swaps the sides of the 40x30 photo, so the wait is for a width of 30; the
        // null check keeps the condition from throwing while photo is unset.
        click(activity, R.id.rotate_left);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return activity.getPhotoData().photo != null && activity.getPhotoData().photo.getWidth() == 30;
            }
        });
        // Orientation is kept in degrees: one left turn from 0 gives 270.
        assertEquals(270, activity.getPhotoData().orientation);
        assertEquals(40, activity.getPhotoData().photo.getHeight());

        // dragging the photo up moves the frame's centre down the photo
        CropImageView view = (CropImageView) activity.findViewById(R.id.editor_view);
        float before = view.getPhotoPivot().y;
        // Touch coordinates are screen pixels, not photo pixels: a drag 20 pixels upward, from
        // (100, 200) to (100, 180).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 180, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 180, 0));
        // Only the direction is asserted, since the drag's size in photo units depends on the
        // display's scale.
        assertTrue(view.getPhotoPivot().y > before);

        // Going forward stores the crop in the landscape info's portrait orientation, whose pivot
        // must match the pivot the view showed.
        toConfirmation(activity);
        LandscapeInfo.OrientationInfo info = activity.getPhotoData().landscapeInfo.getPortraitInfo();
        assertEquals(view.getPhotoPivot().y, info.getPivot().y, 0.01);
        // The undisclosed width is bounded by the rotated photo's width of 30.
        assertTrue(info.getUndisclosedSize().width > 0 && info.getUndisclosedSize().width <= 30);
    }

    @Test
    public void openPhotoIsKeptWhenTheScreenIsRotated() throws Exception {
        // Built with start() rather than openNewPhoto so that the controller is kept for
        // recreate().
        ActivityController<SkyEraserActivity> controller = start(SkyEraserActivity.ACTION_OPEN_NEW_PHOTO, Uri.fromFile(writePhoto("hill.jpg")));
        waitFor(controller.get(), CropFragment.class);
        waitForPhoto(controller.get());
        Bitmap photo = controller.get().getPhotoData().photo;

        // recreate() destroys and rebuilds the activity as on a configuration change; the same
        // Bitmap instance, not recycled, must come back in the new activity's photo data.
        controller.recreate();
        waitFor(controller.get(), CropFragment.class);
        assertFalse(photo.isRecycled());
        assertSame(photo, controller.get().getPhotoData().photo);
    }

    /**
     * A new photo taken to the confirmation screen, whose skip link saves it as it is.
     */
    private SkyEraserActivity skipToSaved(String photo) throws Exception {
        SkyEraserActivity activity = openNewPhoto(photo);
        // The skip link is a ClickableSpan inside the confirmation text, so the test calls onClick
        // on the first span directly instead of clicking the view.
        TextView link = (TextView) toConfirmation(activity).getView().findViewById(R.id.link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // Saving is done once the activity is finishing; tests then read its result intent.
        waitForResult(activity);
        return activity;
    }

    @Test
    public void skipSavesTheLandscapeAndItOpensAgain() throws Exception {
        SkyEraserActivity activity = skipToSaved("meadow.jpg");

        // The result's data URI points to the saved archive, named after the photo with .yla in
        // place of .jpg.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File yla = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals("meadow.yla", yla.getName());
        // The archive is a zip holding the landscape JSON, the photo and the mask.
        ZipFile zip = new ZipFile(yla);
        assertNotNull(zip.getEntry("landscape.ywlj"));
        assertNotNull(zip.getEntry("photo.jpg"));
        assertNotNull(zip.getEntry("mask.png"));
        zip.close();

        // opened again for editing: no sky was erased, so it starts at the crop screen
        SkyEraserActivity again = start("ACTION_OPEN_LANDSCAPE.yo.skyeraser.activity", Uri.fromFile(yla)).get();
        // Opening a landscape from its archive goes through the same crop screen and photo load as
        // a new photo.
        waitFor(again, CropFragment.class);
        waitForPhoto(again);
        assertEquals("meadow", again.getPhotoData().landscapeInfo.getName());
        // 15 is the row where writePhoto's ground starts.
        assertEquals(15, again.getPhotoData().landscapeInfo.getHorizonLevel());
        assertEquals(40, again.getPhotoData().photo.getWidth());
        // A mask value of 0 at (5, 5), inside the sky, shows that nothing was erased.
        assertEquals(0, again.getPhotoData().mask.getPixel(5, 5));
    }

    @Test
    public void nameChangedOnlyInCaseIsSavedOnBack() throws Exception {
        SkyEraserActivity activity = skipToSaved("pond.jpg");

        // The result URI of the first save is opened straight into the properties screen.
        SkyEraserActivity again = start("yo.skyeraser.activity.ACTION_OPEN_PROPERTIES", shadowOf(activity).getResultIntent().getData()).get();
        waitFor(again, LandscapePropertiesFragment.class);
        waitForPhoto(again);
        ((EditText) again.findViewById(R.id.landscape_name)).setText("Pond");
        // Back, not forward, saves here; the new name differs from pond only in case, and the
        // saved file's name follows it as Pond.yla.
        again.onBackPressed();
        waitForResult(again);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("Pond.yla", new File(shadowOf(again).getResultIntent().getData().getPath()).getName());
    }

    @Test
    public void actionListIsShownAgainAfterTheEditorIsRecreated() throws Exception {
        SkyEraserActivity activity = skipToSaved("field.jpg");
        // the saved landscape, as if its sky had been erased
        PhotoData data = activity.getPhotoData();
        // hasSky is set and the source photo URI cleared so that the editor opens on the action
        // list rather than on the crop screen.
        data.landscapeInfo.setHasSky(true);
        data.sourcePhotoUri = null;
        // Built from getOpenPhotoDataIntent, which is given the photo data object and not a file
        // URI.
        ActivityController<SkyEraserActivity> controller = Robolectric.buildActivity(SkyEraserActivity.class,
                SkyEraserActivity.getOpenPhotoDataIntent(activity, data, new Bundle())).setup();
        // The second entry of the action list leads to the crop screen.
        waitFor(controller.get(), SelectActionFragment.class);
        ((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        waitFor(controller.get(), CropFragment.class);

        // After recreation, back from the crop screen must return to the full list of four
        // actions; a missing list counts as 0 so the failure shows up as a count.
        controller.recreate();
        waitFor(controller.get(), CropFragment.class);
        controller.get().onBackPressed();
        View actions = waitFor(controller.get(), SelectActionFragment.class).getView();
        RecyclerView list = (RecyclerView) actions.findViewById(R.id.recycler_view);
        assertEquals(4, list == null ? 0 : list.getAdapter().getItemCount());
    }

    @Test
    public void transparentSkyOfAPngBecomesTheMask() throws Exception {
        // writePhoto is used only for a file named .png; the file is then overwritten with a
        // 640x480 PNG whose upper half stays transparent and whose lower half is drawn with a
        // default Paint.
        File file = writePhoto("cut.png");
        // twice the display's width: read at half size
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(0, 240, 640, 480, new Paint());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SkyEraserActivity activity = start(SkyEraserActivity.ACTION_OPEN_NEW_PHOTO, Uri.fromFile(file)).get();
        waitFor(activity, CropFragment.class);
        waitForPhoto(activity);
        // The mask is half the file's size: (5, 5) maps to file row 10, in the transparent half,
        // and gets the mask's marked value, while (5, 200) maps to row 400, past row 240, in the
        // drawn half, and stays 0.
        assertEquals(0xffff0000, activity.getPhotoData().mask.getPixel(5, 5));
        assertEquals(0, activity.getPhotoData().mask.getPixel(5, 200));
        // Sample size 2 means the photo is decoded at 320x240, so mask coordinates are halved.
        assertEquals(2, activity.getPhotoData().sampleSize);
        assertEquals(238, activity.getPhotoData().landscapeInfo.getHorizonLevel());
    }

    @Test
    public void badPhotoCannotBeOpened() throws Exception {
        // writePhoto is used only to get a file in the cache dir, which is then overwritten with
        // bytes that are not an image.
        File file = new File(writePhoto("broken.jpg").getPath());
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a photo".getBytes());
        out.close();
        SkyEraserActivity activity = start(SkyEraserActivity.ACTION_OPEN_NEW_PHOTO, Uri.fromFile(file)).get();
        // A photo that cannot be decoded ends the activity; the expected toast text goes through
        // RsLocale, so the check holds in any locale.
        waitForResult(activity);
        assertEquals(RsLocale.get("Can't open photo"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoTakenWithTheCameraIsOpened() throws Exception {
        // Registers a fake camera app for ACTION_IMAGE_CAPTURE so the editor can offer a capture
        // intent among the chooser's initial intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // ACTION_OPEN_ANY with no data opens a chooser; pause() matches the editor being covered
        // by it.
        ActivityController<SkyEraserActivity> controller = start(SkyEraserActivity.ACTION_OPEN_ANY, null);
        SkyEraserActivity activity = controller.pause().get();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The first initial intent is the camera capture, and its EXTRA_OUTPUT is the file the
        // photo is to be written to.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes the photo to that path, as the camera would.
        writePhoto("shot.jpg").renameTo(photo);

        // the camera writes the photo to the given file and returns an empty intent
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The result arrives while the editor is paused, and resume() brings it back to the
        // foreground before the wait for the crop screen.
        controller.resume();
        waitFor(activity, CropFragment.class);
        waitForPhoto(activity);
        assertEquals(40, activity.getPhotoData().photo.getWidth());
    }
}

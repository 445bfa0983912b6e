/*
 * Drives landscape choice on the main screen. Tapping the header's landscape button must start
 * LandscapeOrganizerActivity for a result, and results fed back through the shadow activity make
 * the stage load the chosen landscape. Files sent with ACTION_VIEW are covered too: a .yla zip
 * built in a temporary folder is selected and can be edited, and a plain photo opens
 * SkyEraserActivity. Most tests run openOrganizer, then result, then waitForLandscape in that
 * order. The MainScreen rule gets a MAIN intent, so every test begins with the screen already
 * running.
 */
package yo.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rs.lib.RsTestUtil;
import rs.lib.controls.RsButton;

import yo.app.AppTestUtil;
import yo.host.Host;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.stage.StageFixture;
import yo.lib.stage.YoStage;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LandscapeTest {
    @Rule
    public TemporaryFolder myFolder = new TemporaryFolder();
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen(new Intent(Intent.ACTION_MAIN));

    /**
     * Idles until the activity has started something for a result, takes that intent, then clears
     * the queue so the next call sees only later starts.
     */
    private Intent nextForResult() {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return myMainScreen.getShadowActivity().peekNextStartedActivityForResult() != null;
            }
        });
        Intent intent = myMainScreen.getShadowActivity().getNextStartedActivityForResult().intent;
        myMainScreen.getShadowActivity().clearNextStartedActivities();
        return intent;
    }

    private Intent openOrganizer() {
        RsButton button = myMainScreen.getApp().getView().screen.getHeaderController().getView().landscapeButton;
        // Taps the centre of the button in its own coordinates.
        AppTestUtil.tap(myMainScreen.getApp(), button, button.getWidth() / 2, button.getHeight() / 2);
        Intent organizer = nextForResult();
        assertEquals(LandscapeOrganizerActivity.class.getName(), organizer.getComponent().getClassName());
        return organizer;
    }

    /**
     * The screen's result, the main screen paused meanwhile as under a real screen.
     */
    private void result(Intent request, int code, Intent data) {
        // Pausing before and resuming after copies the lifecycle around a real screen, so code run
        // on resume already sees the delivered result.
        myMainScreen.getController().pause();
        myMainScreen.getShadowActivity().receiveResult(request, code, data);
        myMainScreen.getController().resume();
    }

    private void waitForLandscape(final String id) {
        final YoStage stage = myMainScreen.getApp().getView().screen.yostage;
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return id.equals(stage.getLandscape().info.getId()) && !myMainScreen.getApp().getView().waitScreen.isVisible();
            }
        });
        // the GL task that showed it has ended: its load error (set after the landscape) is reported
        AppTestUtil.frame(myMainScreen.getApp());
    }

    private void choose(String id) {
        // Combines the three steps for tests that need a landscape in place before their own
        // checks.
        result(openOrganizer(), Activity.RESULT_OK, new Intent().putExtra("selectedId", id));
        waitForLandscape(id);
    }

    private File yla(String name) throws Exception {
        // Builds a minimal landscape archive: a landscape.ywlj descriptor with id "picture.<name>"
        // and type picture, plus the 4x2 JPEG photo and 4x2 PNG mask it names. For "meadow" this
        // gives meadow.yla with id picture.meadow.
        File file = myFolder.newFile(name + ".yla");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("landscape.ywlj"));
        zip.write(("{\"id\": \"picture." + name + "\", \"type\": \"picture\", \"photo\": \"photo.jpg\", \"mask\": \"mask.png\", \"horizonLevel\": 1}").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("photo.jpg"));
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, zip);
        zip.putNextEntry(new ZipEntry("mask.png"));
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        // Closing writes the zip's central directory; without it the archive could not be read.
        zip.close();
        return file;
    }

    @Test
    public void theLandscapeButtonOpensTheOrganizerAndTheChosenLandscapeLoads() {
        Intent organizer = openOrganizer();
        // The organizer receives the favorite landscape ids, and edit mode is off for the current
        // landscape here.
        assertEquals(Host.geti().getModel().getFavoriteLandscapes().getIds(), organizer.getStringArrayListExtra("ids"));
        assertTrue(OptionsGeneral.wasLandscapeButtonTapped());
        assertFalse(organizer.getBooleanExtra(LandscapeOrganizerActivity.EXTRA_EDIT_ENABLED, false));
        result(organizer, Activity.RESULT_OK, new Intent().putExtra("selectedId", "com.yowindow.airport"));
        waitForLandscape("com.yowindow.airport");
        // The choice is stored on the location's info, and no native screen stays open.
        assertEquals("com.yowindow.airport", myMainScreen.getApp().getModel().getLocation().getInfo().getLandscape());
        assertFalse(myMainScreen.getApp().isNativeUiOpen());
    }

    @Test
    public void aLandscapeFileSentToTheAppIsSelectedAndCanBeEdited() throws Exception {
        // The file URI passes the manifest filters and then reaches the running activity as a new
        // intent.
        myMainScreen.getController().newIntent(DeepLinkTest.delivered(new Intent(Intent.ACTION_VIEW, Uri.fromFile(yla("meadow")))));
        waitForLandscape("picture.meadow");
        // also one with more dots in its path, and one with the type a file manager gives an unknown extension
        DeepLinkTest.delivered(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/yo.app/lake.v2.yla")));
        DeepLinkTest.delivered(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files.example/lake.yla"), "application/octet-stream"));

        Intent organizer = openOrganizer();
        // Edit is enabled once the imported picture landscape is current.
        assertTrue(organizer.getBooleanExtra(LandscapeOrganizerActivity.EXTRA_EDIT_ENABLED, false));
        result(organizer, LandscapeOrganizerActivity.RESULT_CODE_EDIT_CURRENT, new Intent());
        Intent editor = nextForResult();
        assertEquals(SkyEraserActivity.class.getName(), editor.getComponent().getClassName());
        String path = myMainScreen.getApp().getModel().getLocation().getInfo().getLandscape();
        assertEquals("yowindow://" + path, editor.getDataString());

        // the edited landscape comes back and is shown anew; the scene sleeps under the next screen
        final YoStage stage = myMainScreen.getApp().getView().screen.yostage;
        // Kept to detect the reload by identity: the id stays picture.meadow, so waiting on the id
        // alone would pass at once.
        final Object edited = stage.getLandscape();
        result(editor, Activity.RESULT_OK, new Intent().setData(Uri.parse(path)).putExtra("param_landscape_updated", true));
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return stage.getLandscape() != edited;
            }
        });
        waitForLandscape("picture.meadow");
        assertFalse(myMainScreen.getApp().isNativeUiOpen());
        // After Settings is chosen and a frame runs, the stage must have stopped playing.
        OverflowMenuTest.choose(myMainScreen.getApp(), "Settings");
        AppTestUtil.frame(myMainScreen.getApp());
        assertFalse(myMainScreen.getApp().getView().screen.yostage.isPlay());
    }

    @Test
    public void aPhotoSentToTheAppOpensTheEditor() throws Exception {
        File photo = myFolder.newFile("lake.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 40x30 PNG written to a real file, so the URI below points at actual image data.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        myMainScreen.getController().newIntent(DeepLinkTest.delivered(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/png")));
        Intent editor = nextForResult();
        assertEquals(SkyEraserActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the photo-data action, and the native UI counts as open while it runs.
        assertEquals(SkyEraserActivity.ACTION_OPEN_PHOTO_DATA, editor.getAction());
        assertTrue(myMainScreen.getApp().isNativeUiOpen());
    }

    @Test
    public void aLandscapeNotInTheBuildShowsTheStandInAndItsError() {
        YoStage stage = myMainScreen.getApp().getView().screen.yostage;
        result(openOrganizer(), Activity.RESULT_OK, new Intent().putExtra("selectedId", "com.yowindow.americana"));
        // The chosen id cannot be loaded, so the stage shows "sky" with a FileNotFoundException
        // while the location keeps the chosen id. Choosing a loadable landscape afterwards clears
        // the error.
        waitForLandscape("sky");
        assertTrue(stage.getLandscapeError() instanceof FileNotFoundException);
        assertEquals("com.yowindow.americana", myMainScreen.getApp().getModel().getLocation().getInfo().getLandscape());
        choose("com.yowindow.airport");
        assertNull(stage.getLandscapeError());
    }

    @Test
    public void theClockOfATownChosenLaterOpensTheAlarmList() {
        choose("com.yowindow.town");
        // Finds the sprite named clock/face in the town's land sprite tree and taps it at (1, 1).
        // The alarm list is started through the application, not for a result.
        AppTestUtil.tap(myMainScreen.getApp(), StageFixture.find(myMainScreen.getApp().getView().screen.yostage.getLandscape().getLand().spriteTree.requestRoot(), "clock/face"), 1, 1);
        assertEquals(AlarmListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

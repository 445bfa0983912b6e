/*
 * Checks the wallpaper settings screen end to end: the parallax and animation checkboxes and the
 * landscape chosen through the landscape organizer are written into OptionsWallpaper, applied to
 * the running wallpaper's stage and saved to options.json. A wallpaper engine showing the airport
 * landscape is started first, so the test can see its stage switch to the town landscape with
 * parallax on and play stopped. The result from the organizer is delivered by hand, and pausing
 * the activity is what comes before the options are read back.
 */
package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import rs.lib.RsTestUtil;
import rs.lib.json.JsonUtil;

import yo.host.Host;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.YoStage;
import yo.wallpaper.model.options.OptionsWallpaper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class WallpaperSettingsActivityTest {

    @Test
    public void theChosenLandscapeAndOptionsAreSavedAndApplied() throws Exception {
        // The same home location that WallpaperTest sets, applied before the engine starts so the
        // airport landscape is shown.
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("gn:5128581");
        lm.apply();
        Wallpaper.Engine engine = WallpaperTest.start("com.yowindow.airport");
        final YoStage yostage = engine.getView().screen.yostage;
        assertFalse(yostage.isParallaxEnabled());

        // setup takes the activity through create, start and resume; the preference fragment is
        // its first fragment.
        ActivityController<WallpaperSettingsActivity> controller = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup();
        WallpaperSettingsActivity activity = controller.get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        CheckBoxPreference parallax = (CheckBoxPreference) fragment.findPreference("parallax_effect");
        assertFalse(parallax.isChecked());
        parallax.setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("enable_animations")).setChecked(false);

        // the landscape organizer, offered the favourite landscapes, picks the town
        fragment.findPreference("landscape").performClick();
        // The click only records an intent; its class and the openEnabled extra are checked before
        // a result is sent back.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandscapeOrganizerActivity.class.getName(), request.getComponent().getClassName());
        assertFalse(request.getBooleanExtra("openEnabled", true));
        // Sends the organizer's answer back as if the user had picked the town landscape.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selectedId", "com.yowindow.town"));
        // The options are asserted only after the activity pauses.
        controller.pause();

        assertEquals("com.yowindow.town", OptionsWallpaper.getSelectedLandscape());
        assertTrue(OptionsWallpaper.isParallaxEnabled());
        assertFalse(OptionsWallpaper.isDynamicMode());
        WallpaperTest.waitForLandscape(engine, "com.yowindow.town");
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                // Parallax turns on and play stops once the new options reach the stage, which
                // takes queued work.
                return yostage.isParallaxEnabled() && !yostage.isPlay();
            }
        });
        final File file = new File(Host.geti().getFilesDir(), "options.json");
        // The options file is written after the change, so the looper is idled until it holds the
        // new landscape id.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                JSONObject json = JsonUtil.load(file);
                return json != null && json.toString().contains("com.yowindow.town");
            }
        });
        JSONObject wallpaper = JsonUtil.load(file).getJSONObject("wallpaper");
        assertEquals("com.yowindow.town", wallpaper.getString("selectedLandscapeId"));
        // The unchecked animations box is saved as dynamic false.
        assertFalse(wallpaper.getBoolean("dynamic"));
        engine.onDestroy();
    }
}

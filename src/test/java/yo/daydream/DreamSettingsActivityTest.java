/*
 * Checks that the dream settings screen shows the stored volume, that it writes changed
 * preferences back to the dream options on pause, and that the set-as-screen-saver entry ends the
 * activity with its result code.
 */
package yo.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import yo.host.Host;
import yo.host.ui.options.SoundPreference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class DreamSettingsActivityTest {

    @Test
    public void optionsAreSavedAndSetAsScreenSaverReturnsItsCode() {
        OptionsDream.setSoundVolume(0.25f);
        ActivityController<DreamSettingsActivity> controller = Robolectric.buildActivity(DreamSettingsActivity.class).setup();
        DreamSettingsActivity activity = controller.get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        SoundPreference sound = (SoundPreference) fragment.findPreference("sound");
        // The stored volume 0.25 is shown as 25, and the slider value 60 is stored back as 0.6.
        assertEquals(25, sound.getValue());
        sound.setValue(60);
        ((CheckBoxPreference) fragment.findPreference("night_mode")).setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("full_screen")).setChecked(true);
        // Pausing is what saves the changes, so the options are read only after this call.
        controller.pause();
        assertEquals(0.6f, OptionsDream.getSoundVolume(), 0.001);
        assertTrue(OptionsDream.isNightMode());
        assertTrue(OptionsDream.isFullscreen());

        // The activity is resumed before the click, since it was paused above.
        controller.resume();
        fragment.findPreference("set_as_daydream").performClick();
        // Result code 6 is the value this entry is expected to return.
        assertEquals(6, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

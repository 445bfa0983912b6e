/*
 * Checks the settings screen, a PreferenceFragmentCompat inside SettingsActivity found in
 * android.R.id.content. Changes made to preferences must reach the options only when the activity
 * pauses. Each action preference must finish the activity with its own result code, while about
 * opens AboutActivity. Recreating the activity must not stack a second fragment.
 */
package yo.host.ui.options;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rs.lib.unit.UnitManager;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsNotification;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class SettingsActivityTest {
    /**
     * Kept so tests can pause or recreate the same activity and read its state after start().
     */
    private ActivityController<SettingsActivity> myController;

    private PreferenceFragmentCompat start() {
        myController = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The settings fragment is looked up by the content container id, which is where the
        // activity places it.
        return (PreferenceFragmentCompat) myController.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void changedNotificationAndUnitsAreSavedWhenTheScreenIsLeft() throws Exception {
        assertTrue(OptionsNotification.isNotificationsEnabled());
        PreferenceFragmentCompat fragment = start();
        CheckBoxPreference notification = (CheckBoxPreference) fragment.findPreference("notification");
        assertTrue(notification.isChecked());
        notification.setChecked(false);
        ((ListPreference) fragment.findPreference("units")).setValue("us");
        // Pausing the activity writes the changed preferences to the options; all asserts below
        // run after it.
        myController.pause();

        assertFalse(OptionsNotification.isNotificationsEnabled());
        assertEquals("us", UnitManager.geti().getUnitSystem().getId());
        JSONObject json = Options.getRead().getJson();
        // The unit choice is also written to the options JSON, under unitSystem.selected.
        assertEquals("us", json.getJSONObject("unitSystem").getString("selected"));
    }

    @Test
    public void aRecreatedScreenShowsTheSettingsOnce() {
        start();
        myController.recreate();
        // After recreation exactly one fragment must exist, so creation must not add a new
        // fragment on top of the restored one.
        assertEquals(1, myController.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void eachActionEndsTheScreenWithItsCode() {
        String[] keys = {"redeem", "restore", "report", "daydream"};
        // Codes line up with keys by index: redeem 3, restore 4, report 5, daydream 6.
        int[] codes = {3, 4, 5, 6};
        for (int i = 0; i < keys.length; i++) {
            // Each pass starts a fresh activity, because the click finishes the previous one.
            start().findPreference(keys[i]).performClick();
            assertTrue(myController.get().isFinishing());
            assertEquals(codes[i], shadowOf(myController.get()).getResultCode());
        }
        // this build is the unlimited edition: nothing to buy
        PreferenceFragmentCompat fragment = start();
        // The unlimited preference must be absent in this build.
        assertNull(fragment.findPreference("unlimited"));
        fragment.findPreference("about").performClick();
        assertFalse(myController.get().isFinishing());
        assertEquals(AboutActivity.class.getName(), shadowOf(myController.get()).getNextStartedActivity().getComponent().getClassName());
    }
}

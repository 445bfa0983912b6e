/*
 * Checks the application start: Host is the Robolectric application, no launch error is kept, the
 * install version code is recorded and at least one location id exists. It then writes two
 * options, waits for options.json to appear on disk, clears the in-memory options and reloads them
 * from the file.
 */
package yo.host;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import rs.lib.json.JsonUtil;

import yo.app.BuildConfig;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsNotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class HostTest {
    @Test
    public void optionsLoadAtStartAndAChangeIsSavedAndReadBackAfterRestart() throws Exception {
        Host host = Host.geti();
        assertSame(host, RuntimeEnvironment.getApplication());
        assertNull(host.launchException);
        assertEquals(BuildConfig.VERSION_CODE, OptionsGeneral.getInstallVersionCode());
        assertFalse(host.getModel().getLocationManager().getIds().isEmpty());

        OptionsGeneral.setLaunchCount(7);
        OptionsNotification.setNotificationsEnabled(false);
        // The save runs after the main looper is idled. The file may still be written later, so
        // the test polls for up to 100 × 20 ms = 2 s.
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(host.getFilesDir(), "options.json");
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(20);
        assertEquals(7, JsonUtil.load(file).getInt("launchCount"));

        // Clearing the in-memory JSON makes the launch count read back as 0. load() must then
        // restore both values from disk.
        Options.getWrite().setJson(new JSONObject());
        assertEquals(0, OptionsGeneral.getLaunchCount());
        Options.getWrite().load();
        assertEquals(7, OptionsGeneral.getLaunchCount());
        assertFalse(OptionsNotification.isNotificationsEnabled());
    }
}

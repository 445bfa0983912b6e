/*
 * Checks edition behaviour at start-up. With a package named yo.app.free installed, the main
 * screen shows an alert about the free edition and creates neither a banner nor an interstitial
 * controller. A remote config file written before start is read by the host's
 * RemoteConfigController, which fires its onChange event and reports the ad flag it holds. The
 * second test registers its listener before starting the screen, so the event raised during
 * start-up is caught.
 */
package yo.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;
import yo.host.RemoteConfigController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class EditionTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();

    @Test
    public void thisEditionShowsNoAdsAndAsksToRemoveTheFreeOne() {
        // The package manager shadow registers this PackageInfo, so the app sees the other edition
        // as installed.
        PackageInfo free = new PackageInfo();
        free.packageName = "yo.app.free";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(free);
        App app = myMainScreen.start(new Intent(Intent.ACTION_MAIN));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("The free edition is installed too."));
        assertNull(app.getController().getBannerController());
        assertNull(app.getController().getInterstitialController());
    }

    @Test
    public void aRemoteConfigValueReachesTheAdSwitch() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] changed = {false};
        RemoteConfigController config = Host.geti().getRemoteConfigController();
        config.onChange.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                changed[0] = true;
            }
        });
        // Written into the app's files directory before start, so the controller can read it
        // during start-up.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json");
        Files.write(file.toPath(), "{\"adincube_enabled\": true}".getBytes("UTF-8"));
        App app = myMainScreen.start(new Intent(Intent.ACTION_MAIN));
        assertTrue(changed[0]);
        assertTrue(config.isAdInCubeEnabled());
        // Only the flag present in the file turns true; the interstitial flag stays false. The
        // banner controller is still absent here.
        assertFalse(config.isAdInCubeInterstitialEnabled());
        assertNull(app.getController().getBannerController());
    }
}

package yo.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;
import yo.lib.model.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class EditionTest {
    private LocalServer myServer;
    private ActivityController<MainActivity> myController;

    @Before
    public void setUp() throws Exception {
        myServer = AppTestUtil.startServer();
        AppTestUtil.setDevicePosition(51.75, -1.26);
    }

    @After
    public void tearDown() {
        myController.pause().stop().destroy();
        myServer.stop();
    }

    @Test
    public void thisEditionShowsNoAdsAndAsksToRemoveTheFreeOne() {
        PackageInfo free = new PackageInfo();
        free.packageName = "yo.app.free";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(free);
        myController = AppTestUtil.start(new Intent(Intent.ACTION_MAIN));
        App app = AppTestUtil.getFragment(myController.get()).getApp();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("The free edition is installed too."));
        assertNull(app.getController().getBannerController());
        assertNull(app.getController().getInterstitialController());
    }
}

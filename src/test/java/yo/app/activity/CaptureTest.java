package yo.app.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rs.lib.D;
import rs.lib.RsTestUtil;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;
import yo.lib.model.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CaptureTest {
    private LocalServer myServer;
    private ActivityController<MainActivity> myController;
    private App myApp;

    @Before
    public void setUp() throws Exception {
        myServer = AppTestUtil.startServer();
        AppTestUtil.setDevicePosition(51.75, -1.26);
    }

    @After
    public void tearDown() {
        D.SCREEN_SHOOTING = false;
        D.VIDEO_CAPTURE = false;
        TimeUtil.setDebugGmt(null);
        if (!myController.get().isDestroyed()) myController.pause().stop().destroy();
        myServer.stop();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void start(Intent intent) {
        myController = AppTestUtil.start(intent);
        myApp = AppTestUtil.getFragment(myController.get()).getApp();
    }

    private void back(final String landscape) {
        myController.get().onBackPressed();
        AppTestUtil.frame(myApp);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return landscape.equals(myApp.getView().screen.yostage.getLandscape().info.getId()) && !myApp.getView().waitScreen.isVisible();
            }
        });
        assertFalse(myController.get().isFinishing());
    }

    @Test
    public void inScreenShootingModeBackStepsThroughTheStoreShots() {
        D.SCREEN_SHOOTING = true;
        start();
        Moment moment = myApp.getModel().getMomentModel().moment;
        back("com.yowindow.village");
        assertEquals(10, moment.getLocalRealHour(), 0.01);
        back("com.yowindow.town");
        assertEquals(19.5, moment.getLocalRealHour(), 0.01);
    }

    @Test
    public void inVideoCaptureModeBackStartsTheNextScript() {
        D.VIDEO_CAPTURE = true;
        // opened at Prague; the video is made at Oxford
        start(new Intent(Intent.ACTION_MAIN).putExtra("locationId", "gn:3067696"));
        myController.get().onBackPressed();
        AppTestUtil.frame(myApp);
        assertFalse(myController.get().isFinishing());
        // the Americana script at its place and its time
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return "gn:2640729".equals(myApp.getModel().getLocation().getResolvedId());
            }
        });
        assertFalse(myApp.getModel().getMomentModel().moment.isLive());
    }

    @Test
    public void otherwiseBackLeavesTheApp() {
        start();
        myController.get().onBackPressed();
        assertTrue(myController.get().isFinishing());
    }
}

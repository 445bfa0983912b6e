package yo.app.view;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rs.lib.DeviceProfile;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.activity.MainActivity;
import yo.app.view.screen.AppScreen;
import yo.app.view.tablet.AppTabletScreen;
import yo.lib.model.server.LocalServer;
import yo.tv.TvScreen;

@RunWith(RobolectricTestRunner.class)
public class AppViewTest {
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
        DeviceProfile.isTv = false;
    }

    private AppScreen startAndCheckLayout() {
        App app = AppTestUtil.getFragment(myController.get()).getApp();
        AppTestUtil.waitForStart(AppTestUtil.getFragment(myController.get()));
        AppScreen screen = app.getView().screen;
        assertEquals(app.getView().getStage().getWidth(), screen.getWidth(), 0);
        assertTrue(screen.getWidth() > screen.getHeight());
        assertEquals(screen.getWidth(), screen.getForecastPanelController().getView().getWidth(), 0);
        assertTrue(screen.getTopHud().getHeight() > 0);
        return screen;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void aTabletGetsTheTabletScreen() {
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(startAndCheckLayout() instanceof AppTabletScreen);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void aTvGetsTheTvScreen() {
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        DeviceProfile.isTv = true;
        myController.start().resume().visible();
        assertTrue(startAndCheckLayout() instanceof TvScreen);
    }
}

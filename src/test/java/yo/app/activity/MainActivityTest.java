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

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.view.phone.AppPhoneScreen;
import yo.host.Host;
import yo.lib.model.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    private LocalServer myServer;
    private ActivityController<MainActivity> myController;

    @Before
    public void setUp() throws Exception {
        myServer = AppTestUtil.startServer();
    }

    @After
    public void tearDown() {
        if (myController != null) myController.pause().stop().destroy();
        myServer.stop();
    }

    @Test
    public void startsAtTheDevicePositionWithItsLandscapeAndWeather() {
        AppTestUtil.setDevicePosition(51.75, -1.26);
        myController = AppTestUtil.start(new Intent(Intent.ACTION_MAIN));
        final App app = AppTestUtil.getFragment(myController.get()).getApp();
        assertEquals("gn:2640729", Host.geti().getModel().getLocationManager().getHomeId());
        assertEquals("gn:2640729", app.getModel().getLocation().getResolvedId());
        assertTrue(app.getView().screen instanceof AppPhoneScreen);
        assertNotNull(app.getView().screen.yostage.getLandscape());
        assertTrue(app.getModel().getMomentModel().weather.have);
    }
}

/*
 * Runs the main screen against the local server replacement and checks two location flows. In the
 * first, a new home location appears with the landscape set for it. In the second, the app returns
 * to its home location in live time after being stopped past its reset timers. The rule starts the
 * main screen before setUp runs, and the tests wait by idling the main looper until a condition
 * holds rather than sleeping for fixed times.
 */
package yo.app;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import rs.lib.RsTestUtil;
import rs.lib.time.Moment;
import rs.lib.util.Timer;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTest {
    private static final String PRAGUE = "gn:3067696";
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen(new Intent(Intent.ACTION_MAIN));
    private App myApp;

    @Before
    public void setUp() {
        myApp = myMainScreen.getApp();
        // The location's server info is loaded and awaited before each test, so the collection
        // already holds it when a test sets its landscape or selects it.
        final ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(PRAGUE));
        task.start();
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return task.isFinished();
            }
        });
    }

    private void waitForLocation(final String id) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                Location l = myApp.getModel().getLocation();
                // All three must hold: the resolved id matches, the current weather has arrived,
                // and the wait screen is gone.
                return id.equals(l.getResolvedId()) && l.weather.current.weather.have && !myApp.getView().waitScreen.isVisible();
            }
        });
    }

    @Test
    public void aNewHomeLocationIsShownWithItsLandscape() {
        // The landscape is set before the home id is applied; the test then waits until the stage
        // shows it.
        LocationInfoCollection.geti().get(PRAGUE).setLandscape("com.yowindow.airport");
        LocationManager man = Host.geti().getModel().getLocationManager();
        man.setHomeId(PRAGUE);
        man.apply();
        waitForLocation(PRAGUE);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return "com.yowindow.airport".equals(myApp.getView().screen.yostage.getLandscape().info.getId());
            }
        });
        // A frame drawn after the switch lets the header show the new location's name before its
        // text is read.
        AppTestUtil.frame(myApp);
        assertEquals("Prague", myApp.getView().screen.getHeaderController().getLocationButtonController().getView().txt.getText());
    }

    @Test
    public void backAfterTheResetTimeTheAppIsLiveAtHome() throws Exception {
        AppTestUtil.gl(myApp, new Runnable() {
            public void run() {
                myApp.atomicSelectLocation(PRAGUE, true);
                Moment moment = myApp.getModel().getMomentModel().moment;
                // 86400000 ms is one day, so the moment moves to tomorrow, away from live time,
                // which the reset must undo.
                moment.setLocalDay(new java.util.Date(moment.requestTodayDate().getTime() + 86400000L));
                moment.apply();
            }
        });
        waitForLocation(PRAGUE);
        myMainScreen.getController().pause().stop();
        Timer live = getTimer("myResetToLiveTimer");
        Timer home = getTimer("myResetToHomeTimer");
        // Stopping the screen leaves both reset timers running, with delays of 60000 ms and
        // RESET_TO_HOME_TIMEOUT_MS.
        assertTrue(live.isRunning() && home.isRunning());
        assertEquals(60000, live.getDelay());
        assertEquals(App.RESET_TO_HOME_TIMEOUT_MS, home.getDelay());
        // Ticks are dispatched by hand instead of waiting out those delays.
        live.onTick.dispatch(null);
        home.onTick.dispatch(null);
        myMainScreen.getController().start().resume();
        assertFalse(live.isRunning() || home.isRunning());
        // This is the id the home location resolves to from the device position set by the rule,
        // while the model names it by Location.ID_HOME.
        waitForLocation("gn:2640729");
        assertEquals(Location.ID_HOME, myApp.getModel().getLocation().getLocationId());
        assertTrue(myApp.getModel().getMomentModel().moment.isLive());
    }

    private Timer getTimer(String name) throws Exception {
        // The timers are private fields of App, read by name, so renaming either field makes this
        // throw NoSuchFieldException.
        Field f = App.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Timer) f.get(myApp);
    }
}

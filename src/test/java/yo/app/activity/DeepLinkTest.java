/*
 * Checks how the main screen handles intents that carry a place: the widget's "open" action with
 * locationId and time extras, web links sent as ACTION_VIEW, and a place whose landscape fails to
 * load. Each test starts the screen, hands a new intent to the running activity, then waits in
 * waitForLocation until the model's resolved id matches and the wait screen is hidden. delivered()
 * is also used by LandscapeTest. It asks the package manager which activity the manifest filters
 * pick, asserts that it is MainActivity, and returns an explicit copy for the test to deliver.
 */
package yo.app.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.util.Date;

import rs.lib.RsTestUtil;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.stage.YoStage;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {
    private static final String PRAGUE = "gn:3067696";
    private static final String TOKYO = "gn:1850147";
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();
    private App myApp;

    private void start(Intent intent) {
        myApp = myMainScreen.start(intent);
    }

    /**
     * The widget's tap: the launcher with its location and a moment.
     */
    private static Intent widget(String locationId, String time) {
        // An explicit component plus the "open" action. A null time is put as a null extra, which
        // the first test uses to return to live time.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("open")
                .putExtra("locationId", locationId).putExtra("time", time);
    }

    /**
     * An implicit intent as the system hands it on: to the main screen, which its filters name.
     */
    static Intent delivered(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only filters with the DEFAULT category. If nothing matches,
        // the next line fails with a NullPointerException.
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), to.activityInfo.name);
        // The copy keeps action, data and categories; only the target class is added.
        return new Intent(intent).setClassName(to.activityInfo.packageName, to.activityInfo.name);
    }

    private void waitForLocation(final String id) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                Location l = myApp.getModel().getLocation();
                return id.equals(l.getResolvedId()) && !myApp.getView().waitScreen.isVisible();
            }
        });
        // One more frame after the wait, so that work finishing the load is done before the test
        // asserts.
        AppTestUtil.frame(myApp);
    }

    @Test
    public void aWidgetTapOpensTheAppAtItsLocationAndTime() {
        start(new Intent(Intent.ACTION_MAIN));
        Moment moment = myApp.getModel().getMomentModel().moment;
        // 86400000 ms is one day, so this is tomorrow's ISO date followed by T15:00:00.
        String time = TimeUtil.formatIsoDate(new Date(moment.requestTodayDate().getTime() + 86400000L)) + "T15:00:00";
        myMainScreen.getController().newIntent(widget(PRAGUE, time));
        waitForLocation(PRAGUE);
        assertFalse(moment.isLive());
        // The shown local time must equal the parsed widget moment exactly.
        assertEquals(TimeUtil.parseIsoDateAndTime(time), moment.requestLocalTime());

        // the same widget later, without a moment: live again
        myMainScreen.getController().newIntent(widget(PRAGUE, null));
        AppTestUtil.frame(myApp);
        assertTrue(moment.isLive());
    }

    @Test
    public void aWidgetOfAnotherLocationStartsTheAppThere() {
        start(widget(PRAGUE, null));
        waitForLocation(PRAGUE);
        assertEquals(PRAGUE, Host.geti().getModel().getLocationManager().getSelectedId());
    }

    @Test
    public void aWebLinkSelectsItsLocation() {
        start(new Intent(Intent.ACTION_MAIN));
        // the place already shown stays the home location
        myMainScreen.getController().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/weather?location_id=gn:2640729")));
        AppTestUtil.frame(myApp);
        assertEquals(Location.ID_HOME, myApp.getModel().getLocation().getLocationId());
        assertFalse(myApp.getView().waitScreen.isVisible());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/weather.php?location_id=" + PRAGUE));
        // This link uses weather.php. Passing it through delivered() with the BROWSABLE category
        // proves a manifest filter accepts it, and the model must then switch to Prague.
        myMainScreen.getController().newIntent(delivered(link.addCategory(Intent.CATEGORY_BROWSABLE)));
        waitForLocation(PRAGUE);
        // other pages of a site stay with the browser
        assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(link).setData(Uri.parse("http://site.example/news")), PackageManager.MATCH_DEFAULT_ONLY));
    }

    @Test
    public void aPlaceWhoseLandscapeIsNotInTheBuildIsShownOverTheStandIn() {
        start(new Intent(Intent.ACTION_MAIN));
        myMainScreen.getController().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/weather?location_id=" + TOKYO)));
        waitForLocation(TOKYO);
        assertEquals(TOKYO, Host.geti().getModel().getLocationManager().getSelectedId());
        // Weather has loaded and the time zone offset is 9 hours. The stage shows its stub
        // landscape and holds a FileNotFoundException as the load error.
        assertTrue(myApp.getModel().getLocation().weather.current.weather.have);
        assertEquals(9, myApp.getModel().getMomentModel().moment.getTimeZone(), 0);
        YoStage stage = myApp.getView().screen.yostage;
        assertSame(stage.getStubLandscape(), stage.getLandscape());
        assertTrue(stage.getLandscapeError() instanceof FileNotFoundException);
    }

    @Test
    public void aWidgetOfAPlaceNotSavedYetStartsTheAppThere() {
        start(widget("gn:498817", null));
        // An id that is not a saved location still resolves and loads.
        waitForLocation("gn:498817");
    }
}

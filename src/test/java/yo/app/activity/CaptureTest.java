/*
 * Exercises the main screen's back key under each of the two capture debug flags, and with neither
 * set. Each test starts the screen through the MainScreen rule and then reads the stage and moment
 * model of the App it returns. With screen shooting on, each back press moves to the next
 * landscape and hour. With video capture on, back switches to another location and leaves live
 * time; with neither flag, back finishes the activity. The flags and the debug GMT are static, so
 * tearDown resets them after every test and later tests start plain.
 */
package yo.app.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rs.lib.D;
import rs.lib.RsTestUtil;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CaptureTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();
    private App myApp;

    /**
     * Runs after every test, passed or failed, because D's flags and the debug GMT outlive the
     * test instance.
     */
    @After
    public void tearDown() {
        D.SCREEN_SHOOTING = false;
        D.VIDEO_CAPTURE = false;
        TimeUtil.setDebugGmt(null);
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void start(Intent intent) {
        myApp = myMainScreen.start(intent);
    }

    /**
     * Presses back, renders one frame, then idles until the given landscape id is shown and the
     * wait screen is hidden. The last check proves the press was consumed instead of closing the
     * activity.
     */
    private void back(final String landscape) {
        myMainScreen.getController().get().onBackPressed();
        AppTestUtil.frame(myApp);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return landscape.equals(myApp.getView().screen.yostage.getLandscape().info.getId()) && !myApp.getView().waitScreen.isVisible();
            }
        });
        assertFalse(myMainScreen.getController().get().isFinishing());
    }

    @Test
    public void inScreenShootingModeBackStepsThroughTheStoreShots() {
        D.SCREEN_SHOOTING = true;
        start();
        // Read before the presses: the hour checks below use this same Moment, so the capture
        // steps must change it in place.
        Moment moment = myApp.getModel().getMomentModel().moment;
        back("com.yowindow.village");
        // First shot is the village landscape at 10:00 local time; the next is the town at 19.5,
        // that is 19:30. Both hours are checked within 0.01 hour.
        assertEquals(10, moment.getLocalRealHour(), 0.01);
        back("com.yowindow.town");
        assertEquals(19.5, moment.getLocalRealHour(), 0.01);
    }

    @Test
    public void inVideoCaptureModeBackStartsTheNextScript() {
        D.VIDEO_CAPTURE = true;
        // opened at Prague; the video is made at Oxford
        start(new Intent(Intent.ACTION_MAIN).putExtra("locationId", "gn:3067696"));
        myMainScreen.getController().get().onBackPressed();
        AppTestUtil.frame(myApp);
        assertFalse(myMainScreen.getController().get().isFinishing());
        // the Americana script at its place and its time
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return "gn:2640729".equals(myApp.getModel().getLocation().getResolvedId());
            }
        });
        // The script sets its own moment, so time is no longer live.
        assertFalse(myApp.getModel().getMomentModel().moment.isLive());
    }

    @Test
    public void otherwiseBackLeavesTheApp() {
        start();
        myMainScreen.getController().get().onBackPressed();
        assertTrue(myMainScreen.getController().get().isFinishing());
    }
}

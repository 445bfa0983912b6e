/*
 * Starts the app at GMT noon on a chosen date and finds the event badge that the screen shows for
 * that date. It covers the Christmas countdown and the Easter egg hunt. In the egg hunt, a tap on
 * the egg shows a hint dialog and highlights the landscape button, and finding every egg ends the
 * hunt and starts the trial. The debug clock set by startOn is cleared after each test so the next
 * one runs on the real time.
 */
package yo.app.view.eventBox;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import rs.lib.RsTestUtil;
import rs.lib.controls.AlphaSkin;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObject;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;
import yo.host.model.LicenseManager;
import yo.lib.effects.eggHunt.Egg;
import yo.lib.effects.eggHunt.EggHuntModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class EventBoxTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();
    private App myApp;

    @After
    public void tearDown() {
        TimeUtil.setDebugGmt(null);
    }

    /**
     * The app started on that day (GMT noon); the badge of that type shown.
     */
    private <T extends EventBadge> T startOn(int year, int month, int day, Class<T> type) {
        // Noon in GMT keeps the chosen calendar day the same in time zones up to twelve hours
        // away.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.set(year, month, day, 12, 0, 0);
        TimeUtil.setDebugGmt(c.getTime());
        // weather is not awaited: the server's is of the real day
        myMainScreen.build(new Intent(Intent.ACTION_MAIN)).setup();
        myApp = myMainScreen.getApp();
        // The screen must exist, preloading must be over and the wait screen must be hidden before
        // the badges can be read.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return myApp.getView().screen != null && !myApp.isPreloading() && !myApp.getView().waitScreen.isVisible();
            }
        });
        // One frame is run so the event boxes are added to the screen's children.
        AppTestUtil.frame(myApp);
        // The first child of the given type in any EventBox is returned. null means that date
        // shows no such badge.
        for (DisplayObject child : myApp.getView().screen.children) {
            if (!(child instanceof EventBox)) continue;
            for (DisplayObject badge : ((EventBox) child).children) {
                if (type.isInstance(badge)) return type.cast(badge);
            }
        }
        return null;
    }

    /**
     * The text of the first visible TextField in the badge, or null if none is visible.
     */
    private static String text(EventBadge badge) {
        for (DisplayObject child : badge.children) {
            if (child instanceof TextField && child.isVisible()) return ((TextField) child).getText();
        }
        return null;
    }

    /**
     * The message text of the most recent dialog, which is the hint or the reward notice in these
     * tests.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theChristmasCountdownShowsTheDaysLeftInTheLastWeek() {
        // The current year from the default calendar, so the debug date falls in this year's
        // season.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("4", text(startOn(year, Calendar.DECEMBER, 20, ChristmasBadge.class)));
    }

    @Test
    public void theEasterEggHuntGivesHintsAndEndsWithTheTrialReward() {
        // Easter Sunday 2027
        EggHuntBadge badge = startOn(2027, Calendar.MARCH, 28, EggHuntBadge.class);
        assertEquals("10", text(badge));
        // the egg
        AppTestUtil.tap(myApp, badge.getChildAt(0), 2, 2);
        assertEquals("Look for eggs in Village landscape", message());
        AlphaSkin skin = (AlphaSkin) myApp.getView().screen.getHeaderController().getView().landscapeButton.getDefaultSkin();
        assertTrue(skin.isHighlighted());

        LicenseManager license = Host.geti().getModel().getLicenseManager();
        // There is no trial before the hunt, so the later assertTrue shows that finding the eggs
        // started it.
        assertFalse(license.isTrial());
        final EggHuntModel model = myApp.getView().screen.yostage.getModel().eggHuntModel;
        AppTestUtil.gl(myApp, new Runnable() {
            public void run() {
                // All eggs are marked found at once, which should trigger the completion dialog.
                for (Egg egg : model.getEggs()) egg.setFound(true);
            }
        });
        // The completion dialog comes later, so the test polls until its text appears.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return message().startsWith("You have found all the eggs!");
            }
        });
        assertFalse(skin.isHighlighted());
        assertTrue(license.isTrial());
        // this edition has no ads to take away
        assertFalse(message().contains("reward"));
    }
}

/*
 * Robolectric tests that start the main activity under a tablet or a TV configuration and check
 * that the matching screen class is chosen and laid out in landscape. The rule chain makes the
 * reset of the static TV flag run after the main-screen rule has finished, so a flag set by one
 * test does not reach the next.
 */
package yo.app.view;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rs.lib.DeviceProfile;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.activity.MainActivity;
import yo.app.view.screen.AppScreen;
import yo.app.view.tablet.AppTabletScreen;
import yo.tv.TvScreen;

@RunWith(RobolectricTestRunner.class)
public class AppViewTest {
    /**
     * Not a rule by itself: it is put inside the chain below, so its teardown comes before the
     * flag reset.
     */
    private AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();
    /**
     * DeviceProfile.isTv reset once the main screen is gone.
     */
    @Rule
    public RuleChain myRules = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void after() {
            DeviceProfile.isTv = false;
        }
    }).around(myMainScreen);

    /**
     * Waits until the main fragment reports its start, then checks the shared layout rules: the
     * screen spans the stage width, is wider than it is tall, the forecast panel spans the full
     * screen width and the top HUD has some height. The screen is returned so each test can check
     * its class.
     */
    private AppScreen startAndCheckLayout() {
        App app = myMainScreen.getApp();
        AppTestUtil.waitForStart(AppTestUtil.getFragment(myMainScreen.getController().get()));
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
        // setup() runs the whole create, start, resume and visible sequence in one call, so the
        // tablet qualifiers alone decide the screen.
        myMainScreen.build(new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(startAndCheckLayout() instanceof AppTabletScreen);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void aTvGetsTheTvScreen() {
        // Only create() runs here, so the TV flag can be set before the activity is started.
        ActivityController<MainActivity> controller = myMainScreen.build(new Intent(Intent.ACTION_MAIN)).create();
        DeviceProfile.isTv = true;
        // The rest of the lifecycle runs with the flag already set.
        controller.start().resume().visible();
        assertTrue(startAndCheckLayout() instanceof TvScreen);
    }
}

/*
 * Checks the order in which the main screen's tutorials and hints follow one another. These tests
 * use no rule: setUp starts a LocalServer, start places the device at set coordinates and launches
 * MainActivity through AppTestUtil, and tearDown pauses, stops and destroys the activity before
 * stopping the server. Each test presets OptionsGeneral and OptionsInspector flags before
 * starting, so the app begins at a chosen step of the guide. waitForChild idles the app until a
 * display object with the given name is on the stage.
 */
package yo.app.activity.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import rs.lib.RsTestUtil;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsButton;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.activity.MainActivity;
import yo.app.activity.MobileFragment;
import yo.app.view.screen.LocationButton;
import yo.host.Host;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsInspector;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.lib.model.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class GuideChainTest {
    private LocalServer myServer;
    private ActivityController<MainActivity> myController;
    private App myApp;

    @Before
    public void setUp() throws Exception {
        myServer = AppTestUtil.startServer();
    }

    @After
    public void tearDown() {
        // Every test must have set myController, through start or directly; otherwise this line
        // throws a NullPointerException.
        myController.pause().stop().destroy();
        myServer.stop();
    }

    private void start() {
        // The position is set before the activity starts so the app sees it from its first launch.
        AppTestUtil.setDevicePosition(51.75, -1.26);
        myController = AppTestUtil.start(new Intent(Intent.ACTION_MAIN));
        myApp = AppTestUtil.getFragment(myController.get()).getApp();
    }

    private DisplayObject waitForChild(final String name) {
        // stage is final so the anonymous Condition can read it.
        final Stage stage = myApp.getView().getStage();
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return stage.getChildByName(name) != null;
            }
        });
        // The lookup is repeated after the wait because the condition yields only a boolean.
        return stage.getChildByName(name);
    }

    @Test
    public void theTimeSwipeTutorialFollowsTheFirstLocationSearchAtOnce() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // This test builds the activity itself, without start, so no device position is set.
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MobileFragment fragment = AppTestUtil.getFragment(myController.get());
        // The location permission is answered as denied, delivered straight to the fragment.
        fragment.onRequestPermissionsResult(MobileFragment.PRC_ATOMIC_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        AppTestUtil.waitForStart(fragment);
        myApp = fragment.getApp();
        LocationButton button = myApp.getView().screen.getHeaderController().getLocationButtonController().getView();
        AppTestUtil.tap(myApp, button, button.getWidth() / 2, button.getHeight() / 2);
        // Tapping the location button opens the location search for result.
        Intent search = shadowOf(myController.get()).getNextStartedActivityForResult().intent;
        // Wall-clock time is taken before the result is delivered; the tutorial must be on stage
        // within 4000 ms of it.
        long t = System.currentTimeMillis();
        shadowOf(myController.get()).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("extraLocationId", "gn:2640729").putExtra("initialHomeSearch", true));
        waitForChild("tutorial-time-swipe");
        assertTrue(System.currentTimeMillis() - t < 4000);
    }

    @Test
    public void afterTheTimeSwipeComeTheInspectorTutorialAndTheLandscapeButton() {
        // With the first tutorial done and the inspector hidden, the inspector touch tutorial is
        // the next step.
        OptionsGeneral.setTutorialComplete(true);
        OptionsInspector.setVisible(false);
        start();
        waitForChild("tutorial-inspector-touch");
        DisplayObject indicator = myApp.getView().screen.getInspectorFolderController().getTemperatureIndicator();
        // The tap lands at 4, 4 inside the temperature indicator.
        AppTestUtil.tap(myApp, indicator, 4, 4);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return OptionsGeneral.isTutorialInspectorComplete();
            }
        });
        // Completing the inspector tutorial removes it from the stage.
        assertNull(myApp.getView().getStage().getChildByName("tutorial-inspector-touch"));

        final RsButton button = myApp.getView().screen.getHeaderController().getView().landscapeButton;
        // The landscape button's highlight comes afterwards, so the test waits for it.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return ((AlphaSkin) button.getDefaultSkin()).isHighlighted();
            }
        });
        AppTestUtil.tap(myApp, button, button.getWidth() / 2, button.getHeight() / 2);
        // Tapping the button clears the highlight at once, while the organizer start may come
        // later.
        assertFalse(((AlphaSkin) button.getDefaultSkin()).isHighlighted());
        // peek leaves the intent queued, so the condition can be polled repeatedly until
        // LandscapeOrganizerActivity has been started.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                Intent i = shadowOf(myController.get()).peekNextStartedActivity();
                return i != null && LandscapeOrganizerActivity.class.getName().equals(i.getComponent().getClassName());
            }
        });
    }

    @Test
    public void anOlderInstallIsOfferedTheNewLandscape() {
        OptionsGeneral.setTutorialComplete(true);
        OptionsGeneral.setTutorialInspectorComplete(true);
        OptionsGeneral.setLandscapeButtonTapped();
        // Every earlier guide step is marked done and the install version code is set to 300, so
        // the offer of a new landscape is what remains.
        OptionsGeneral.setInstallVersionCode(300);
        start();
        // The dialog appears after start, so idling continues until the newest one is showing.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        });
        assertEquals("New landscape - Americana", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}

/*
 * Checks the time-swipe tutorial: on a fresh start it appears once the app has idled, and a
 * horizontal drag on the stage moves the shown moment forward by more than an hour, removes the
 * tutorial and marks it complete.
 */
package yo.app.activity.guide;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rs.lib.RsTestUtil;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.model.options.OptionsGeneral;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();

    @Test
    public void theTimeSwipeTutorialShowsAfterAWhileAndASwipeOnTheLandscapeCompletesIt() {
        // The rule was built without an intent, so the test starts the main screen itself.
        App app = myMainScreen.start(new Intent(Intent.ACTION_MAIN));
        final Stage stage = app.getView().getStage();
        assertFalse(OptionsGeneral.isTutorialComplete());
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return stage.getChildByName("tutorial-time-swipe") != null;
            }
        });
        // The moment's time in milliseconds is noted before the drag so the shift can be measured.
        long gmt = app.getModel().getMomentModel().moment.getGmt().getTime();
        // A drag from x 200 to 400 at y 1000, then release; afterwards the moment must be more
        // than 3600000 ms, one hour, later.
        AppTestUtil.touch(app, stage, 200, 1000, MotionEvent.ACTION_DOWN);
        AppTestUtil.touch(app, stage, 400, 1000, MotionEvent.ACTION_MOVE);
        AppTestUtil.touch(app, stage, 400, 1000, MotionEvent.ACTION_UP);
        assertTrue(app.getModel().getMomentModel().moment.getGmt().getTime() - gmt > 3600000);
        assertNull(stage.getChildByName("tutorial-time-swipe"));
        assertTrue(OptionsGeneral.isTutorialComplete());
    }
}

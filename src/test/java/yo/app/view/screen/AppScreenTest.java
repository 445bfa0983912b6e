/*
 * Drives the phone main screen through touch events and checks how time, forecast, weather
 * refresh, the inspector and the top HUD react. Every test begins with the activity the rule has
 * already started. setUp keeps the app and its screen. drag sends a down, two moves and an up, so
 * a gesture has an in-between point the way a real finger does. Several checks poll with
 * idleUntil, because HUD movement and button appearance are animated.
 */
package yo.app.view.screen;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import rs.lib.RsTestUtil;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.task.NewTaskEvent;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.model.options.OptionsInspector;
import yo.host.model.options.OptionsUi;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppScreenTest {
    /**
     * Milliseconds in a day, used to compare dates in day steps.
     */
    private static final long DAY = 86400000L;
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen(new Intent(Intent.ACTION_MAIN));
    private App myApp;
    private AppScreen myScreen;

    @Before
    public void setUp() {
        myApp = myMainScreen.getApp();
        myScreen = myApp.getView().screen;
    }

    /**
     * A drag on the screen from (x0, y0) to (x1, y1).
     */
    private void drag(float x0, float y0, float x1, float y1) {
        AppTestUtil.touch(myApp, myScreen, x0, y0, MotionEvent.ACTION_DOWN);
        // The midpoint move gives the gesture a direction before the end point arrives.
        AppTestUtil.touch(myApp, myScreen, (x0 + x1) / 2, (y0 + y1) / 2, MotionEvent.ACTION_MOVE);
        AppTestUtil.touch(myApp, myScreen, x1, y1, MotionEvent.ACTION_MOVE);
        AppTestUtil.touch(myApp, myScreen, x1, y1, MotionEvent.ACTION_UP);
    }

    private Moment getMoment() {
        return myApp.getModel().getMomentModel().moment;
    }

    @Test
    public void aForecastDayTapMovesTheMomentToThatDayAndTheLiveButtonBringsItBack() {
        // Child 1 of the forecast panel holds the day cells. Cell 2 is two days after today, so
        // the moment's date should be today's date plus 2 × 86400000 ms.
        DisplayObjectContainer cells = (DisplayObjectContainer) myScreen.getForecastPanelController().getView().getChildAt(1);
        AppTestUtil.tap(myApp, cells.getChildAt(2), 10, 10);
        assertFalse(getMoment().isLive());
        long today = TimeUtil.getDateMs(getMoment().requestTodayDate());
        assertEquals(today + 2 * DAY, TimeUtil.getDateMs(getMoment().requestLocalTime()));

        final RsControl live = myScreen.getLiveButtonController().getView();
        // The live button slides in, so the test waits until it is visible with a non-negative x
        // before tapping its centre.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return live.isVisible() && live.getX() >= 0;
            }
        });
        AppTestUtil.tap(myApp, live, live.getWidth() / 2, live.getHeight() / 2);
        assertTrue(getMoment().isLive());
    }

    @Test
    public void aSwipeOnTheTimeBarMovesTheTime() {
        RsControl bar = myScreen.getTimeBarController().getView();
        // A touch at 7/8 of the bar's width maps to 7/8 × 24 = 21 h. The move to 1/8 maps to 3 h.
        // The tolerance is 0.2 h.
        AppTestUtil.touch(myApp, bar, bar.getWidth() * 7 / 8, 2, MotionEvent.ACTION_DOWN);
        assertEquals(21, getMoment().getLocalRealHour(), 0.2);
        AppTestUtil.touch(myApp, bar, bar.getWidth() / 8, 2, MotionEvent.ACTION_MOVE);
        AppTestUtil.touch(myApp, bar, bar.getWidth() / 8, 2, MotionEvent.ACTION_UP);
        assertEquals(3, getMoment().getLocalRealHour(), 0.2);
        assertTrue(getMoment().isToday());
        // the bar's drag is its own, not the top HUD's swipe
        assertTrue(myScreen.getTopHud().isExpanded());
    }

    @Test
    public void theRefreshSwitchReloadsTheWeather() {
        final ArrayList<String> requests = new ArrayList<String>();
        // Only force-update load tasks are recorded, so ordinary scheduled loads do not satisfy
        // the wait. Access to the list is synchronized because both the listener and the polling
        // condition use it.
        EventListener onNewTask = new EventListener() {
            public void onEvent(Event e) {
                WeatherLoadTask task = (WeatherLoadTask) ((NewTaskEvent) e).getTask();
                if (!task.getRequest().getForceUpdate()) return;
                synchronized (requests) {
                    requests.add(task.getRequest().requestId);
                }
            }
        };
        WeatherManager.geti().onNewTask.add(onNewTask);
        RsControl refresh = (RsControl) myScreen.getTopHud().getChildByName("refresh-switch");
        AppTestUtil.tap(myApp, refresh, refresh.getWidth() / 2, refresh.getHeight() / 2);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                synchronized (requests) {
                    // Both the current-weather request and the forecast request must be reloaded.
                    return requests.contains("current") && requests.contains("forecast");
                }
            }
        });
        // The listener is taken off the shared WeatherManager once both requests have been seen.
        WeatherManager.geti().onNewTask.remove(onNewTask);
    }

    @Test
    public void withWeatherDetailsOnHudSwipesCloseAndReopenTheInspector() {
        // Weather details are turned on in the HUD, which puts the inspector folder under the
        // vertical swipes.
        OptionsInspector.setVisible(true);
        float x = myScreen.getWidth() / 2, h = myScreen.getHeight();
        // A downward drag from 40% to 90% of the height opens the folder. An upward drag closes
        // it.
        drag(x, h * 0.4f, x, h * 0.9f);
        assertTrue(myScreen.getInspectorFolderController().getView().isOpen());
        drag(x, h * 0.9f, x, h * 0.4f);
        assertFalse(myScreen.getInspectorFolderController().getView().isOpen());
        drag(x, h * 0.4f, x, h * 0.9f);
        assertTrue(myScreen.getInspectorFolderController().getView().isOpen());
        assertTrue(OptionsInspector.isVisible());
    }

    @Test
    public void aHorizontalSwipeAcrossTheTopHudSwitchesToTheMinimalHudAndKeepsIt() {
        // Counts location-button actions, so the test can tell a tap from a swipe that starts on
        // the button.
        final int[] actions = new int[1];
        myScreen.getHeaderController().getLocationButtonController().onAction.add(new EventListener() {
            public void onEvent(Event e) {
                actions[0]++;
            }
        });
        float w = myScreen.getWidth(), h = myScreen.getHeight();
        float headerY = myScreen.getHeaderController().getView().getHeight() / 2;
        RsControl forecast = myScreen.getForecastPanelController().getView();
        // A tap in the middle of the header hits the location button and gives one action.
        AppTestUtil.tap(myApp, myScreen, w / 2, headerY);
        assertEquals(1, actions[0]);
        // begun on a forecast day: a swipe, no day picked
        drag(w * 0.9f, forecast.getY() + 20, w * 0.1f, forecast.getY() + 20);
        // A leftward swipe moves the top HUD fully off screen to x = -width.
        waitForTopHudX(-w);
        // The moment stays live, so no forecast day was picked by the swipe.
        assertTrue(getMoment().isLive());
        assertFalse(OptionsUi.isFullHud());
        // the stage's swipe down brings the full HUD back
        drag(w / 2, h * 0.4f, w / 2, h * 0.9f);
        waitForTopHudX(0);
        assertTrue(OptionsUi.isFullHud());
        // begun on the location button: a swipe, no tap
        drag(w * 0.65f, headerY, w * 0.05f, headerY);
        waitForTopHudX(-w);
        // The count is still 1, so a swipe that begins on the button fires no action.
        assertEquals(1, actions[0]);

        // The activity is destroyed and started again to check that the minimal HUD choice is kept
        // across a restart.
        myMainScreen.getController().pause().stop().destroy();
        myScreen = myMainScreen.start(new Intent(Intent.ACTION_MAIN)).getView().screen;
        assertEquals(-w, myScreen.getTopHud().getX(), 0);
    }

    private void waitForTopHudX(final float x) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                // Exact float equality, so the wait ends only when the slide has stopped exactly
                // on the target.
                return myScreen.getTopHud().getX() == x;
            }
        });
    }
}

/*
 * Checks the forecast panel against the weather loaded for one location: one cell per forecast day
 * from today on, tomorrow's temperature taken at 15:00 local time, and taps that move a shared
 * Moment. Each test starts the local server, builds the renderer, then loads the location, in that
 * order, because loading needs both. The cells are reached by position, so the panel's child
 * layout is part of what the test depends on.
 */
package yo.lib.ui.forecastPanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashSet;

import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.lib.model.ServerTestUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.server.LocalServer;
import yo.lib.ui.HudTestUtil;
import yo.lib.ui.TemperatureIndicator;

@RunWith(RobolectricTestRunner.class)
public class ForecastPanelTest {
    /**
     * One day in milliseconds, used to step between local midnights.
     */
    private static final long DAY = 86400000L;
    private LocalServer myServer;
    private PixiRenderer myRenderer;
    private Location myLocation;

    @Before
    public void setUp() throws Exception {
        myServer = ServerTestUtil.startServer();
        myRenderer = HudTestUtil.createRenderer();
        myLocation = HudTestUtil.loadLocation("2640729");
    }

    @After
    public void tearDown() {
        // The location is disposed before the server it loaded from is stopped.
        myLocation.dispose();
        myServer.stop();
    }

    /**
     * The panel's second child holds the cells, one per day, in day order.
     */
    private DisplayObjectContainer cell(ForecastPanel panel, int i) {
        return (DisplayObjectContainer) ((DisplayObjectContainer) panel.getChildAt(1)).getChildAt(i);
    }

    private int cellCount(ForecastPanel panel) {
        return ((DisplayObjectContainer) panel.getChildAt(1)).children.size();
    }

    @Test
    public void showsACellPerForecastDayAndATapMovesTheMomentToThatDay() {
        MomentModel momentModel = new MomentModel(myLocation, "test");
        ForecastPanel panel = new ForecastPanel(myLocation);
        Moment moment = panel.getMoment();
        // The panel's moment is set from the model's moment, which starts out live.
        moment.assign(momentModel.moment);
        panel.setWidth(480);
        panel.setInteractive(true);
        myRenderer.stage.addChild(panel);
        myRenderer.onDrawFrame(null);

        // Today's local midnight in milliseconds, the lower bound for counted days.
        long today = TimeUtil.getDateMs(moment.requestTodayDate());
        HashSet<Long> days = new HashSet<Long>();
        for (WeatherPoint p : myLocation.weather.forecast.forecastPoints) {
            // Shifts each point's GMT start by the time zone in hours before taking its date; with
            // a zone of +3, a point starting at 22:00 GMT falls on the next local day.
            long day = TimeUtil.getDateMs(new Date(p.getStart().getTime() + (long) (moment.getTimeZone() * 3600000)));
            if (day >= today) days.add(day);
        }
        assertTrue(days.size() > 5);
        assertEquals(days.size(), cellCount(panel));
        // tomorrow's cell: the weather at 15:00 local time
        Date gmt = new Date(today + DAY + (long) ((15 - moment.getTimeZone()) * 3600000));
        String expected = TemperatureIndicator.formatTemperature(myLocation.weather.forecast.findWeatherForGmt(gmt));
        // A cell's third child is the temperature text and its first child the selection marker,
        // shown on today's cell at first.
        assertEquals(expected, ((TextField) cell(panel, 1).getChildAt(2)).getText());
        assertTrue(cell(panel, 0).getChildAt(0).isVisible());

        // a tap on the third day (cells are 72 px wide)
        HudTestUtil.tap(myRenderer, 2 * 72 + 30, 20);
        assertFalse(moment.isLive());
        // x = 2 * 72 + 30 = 174 lies inside the third cell, which spans 144 to 216, so the moment
        // leaves live mode and moves to the day after tomorrow.
        assertEquals(today + 2 * DAY, TimeUtil.getDateMs(moment.requestLocalTime()));
        // The markers only move after a frame is drawn.
        myRenderer.onDrawFrame(null);
        assertTrue(cell(panel, 2).getChildAt(0).isVisible());
        assertFalse(cell(panel, 0).getChildAt(0).isVisible());

        // today goes back to live; a panel that does not take taps ignores them
        HudTestUtil.tap(myRenderer, 30, 20);
        assertTrue(moment.isLive());
        panel.setInteractive(false);
        HudTestUtil.tap(myRenderer, 72 + 30, 20);
        assertTrue(moment.isLive());

        // the free edition's limit
        panel.setLimitedDayCount(3);
        // A frame is drawn before the count is read, since the cells are rebuilt then.
        myRenderer.onDrawFrame(null);
        assertEquals(3, cellCount(panel));
        panel.dispose();
        momentModel.dispose();
    }
}

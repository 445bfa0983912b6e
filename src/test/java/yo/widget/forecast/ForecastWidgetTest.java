/*
 * Robolectric tests of the forecast widget, run against the local server from
 * WidgetTestUtil.Server. The first test follows one widget from its first draw without weather,
 * through its second draw with weather. It then taps day tiles to select a day and open the app,
 * and taps the live tile to go back to the present. The second test edits the loaded forecast so
 * that today's first interval starts at local midnight with a high temperature. It then checks
 * that the time bar hides the labels of the cells before the live cell. Both tests compare the
 * views with values from the widget controller's own model.
 */
package yo.widget.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;

import yo.app.R;
import yo.app.activity.MainActivity;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.weather.WeatherPoint;
import yo.widget.WidgetController;
import yo.widget.WidgetTestUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class ForecastWidgetTest {
    @Rule
    public final WidgetTestUtil.Server myServer = new WidgetTestUtil.Server();

    @Test
    public void showsTheConfiguredLocationsDaysAndTapsSelectADayOrGoLive() {
        WidgetTestUtil.add(7, ForecastWidgetProvider.class, "gn:3067696", 40);
        // The location name is there straight after add, before any weather arrives.
        assertEquals("Prague", WidgetTestUtil.text(7, R.id.location_name));
        // drawn before the weather came, then again when it came
        assertEquals("", WidgetTestUtil.text(7, R.id.day1_temperature));
        WidgetTestUtil.waitForTemperature(7, R.id.day1_temperature);
        // By the time the day temperature shows, the live temperature must be filled too.
        assertFalse("?".equals(WidgetTestUtil.text(7, R.id.live_temperature)));

        WidgetController controller = Host.geti().getWidgetHost().getController(7);
        Location location = controller.getModel().getLocation();
        Moment moment = controller.getModel().getMomentModel().moment;
        long today = TimeUtil.getDateMs(moment.requestTodayDate());
        // Adds one day and (15 − zone) hours to today's date in ms. With zone 5.5, for example,
        // the offset is 86400000 + 34200000 ms; the time zone may be fractional, hence the cast
        // after multiplying.
        Date gmt = new Date(today + 86400000L + (long) ((15 - moment.getTimeZone()) * 3600000));
        int icon = controller.getModel().getWeatherIconPicker().pickForDayTime(location.weather.forecast.findWeatherForGmt(gmt), false);
        ImageView day1Icon = (ImageView) WidgetTestUtil.view(7).findViewById(R.id.day1_weather_icon);
        // Expects a fixed base resource id plus the picker's index for that forecast weather,
        // picked as daytime.
        assertEquals(2130838063 + icon, shadowOf(day1Icon.getDrawable()).getCreatedFromResId());

        // a tap on a day selects it; a second tap opens the app at it
        WidgetTestUtil.click(7, R.id.day2);
        // One tap only moves the model's local time to two days after today (today + 172800000 ms)
        // and starts no activity.
        assertEquals(today + 2 * 86400000L, TimeUtil.getDateMs(moment.requestLocalTime()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ImageView tile = (ImageView) WidgetTestUtil.view(7).findViewById(R.id.day2);
        // The selected tile's alpha must be (int)(0.4f × 255) = 102.
        assertEquals((int) (0.4f * 255), tile.getImageAlpha());
        // A second tap on the already selected day opens MainActivity, with that day as an ISO
        // date in "date".
        WidgetTestUtil.click(7, R.id.day2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TimeUtil.formatIsoDate(new Date(today + 2 * 86400000L)), started.getStringExtra("date"));

        // the live tile goes back to now
        WidgetTestUtil.click(7, R.id.live);
        // The live tile makes the moment live again.
        assertTrue(moment.isLive());
        // the time bar highlights the live cell, the one with the dot
        int highlighted = -1;
        int dot = -1;
        // Scans 9 time bar cells, assuming that the view ids of consecutive cells are 6 apart.
        for (int i = 0; i < 9; i++) {
            // A cell counts as highlighted when its image alpha is 204; if several match, the last
            // one wins.
            if (((ImageView) WidgetTestUtil.view(7).findViewById(R.id.sub_1 + 6 * i)).getImageAlpha() == 204) highlighted = i;
            if ("\u25CF".equals(WidgetTestUtil.text(7, R.id.sub_1_0_2 + 6 * i))) dot = i;
        }
        // The highlighted cell and the cell with the dot must be the same.
        assertEquals(dot, highlighted);
    }

    @Test
    public void todaysPeakBeforeNowLeavesTheLiveCellAndTheCellsBeforeIt() {
        WidgetTestUtil.add(7, ForecastWidgetProvider.class, "gn:3067696", 40);
        WidgetTestUtil.waitForTemperature(7, R.id.day1_temperature);
        WidgetController controller = Host.geti().getWidgetHost().getController(7);
        Location location = controller.getModel().getLocation();
        Moment moment = controller.getModel().getMomentModel().moment;
        // today's first forecast interval, made to start at local midnight, is the day's peak
        long midnight = TimeUtil.getDateMs(moment.requestTodayDate()) - (long) (moment.getTimeZone() * 3600000);
        // Only the first point starting at or after midnight is changed: its start moves back to
        // midnight and its temperature is set to 60.
        for (WeatherPoint p : location.weather.forecast.forecastPoints) {
            if (p.getStart().getTime() >= midnight) {
                p.getStart().setTime(midnight);
                p.getWeather().temperature.setValue(60);
                break;
            }
        }
        // Selecting day 2 and then going live makes the widget redraw from the edited forecast.
        WidgetTestUtil.click(7, R.id.day2);
        WidgetTestUtil.click(7, R.id.live);

        int dot = 0;
        while (!"\u25CF".equals(WidgetTestUtil.text(7, R.id.sub_1_0_2 + 6 * dot))) dot++;
        for (int i = 0; i < dot; i++) {
            // INVISIBLE keeps each hidden label's space in the bar.
            assertEquals(View.INVISIBLE, WidgetTestUtil.view(7).findViewById(R.id.sub_1_0_1 + 6 * i).getVisibility());
        }
        // The live cell shows the current temperature formatted through UnitManager, followed by a
        // degree sign; for example, "21" becomes "21°".
        String live = UnitManager.geti().formatAspect("temperature", location.weather.current.weather.temperature.getValue(), false);
        assertEquals(live + "\u00B0", WidgetTestUtil.text(7, R.id.sub_1_0_1 + 6 * dot));
    }
}

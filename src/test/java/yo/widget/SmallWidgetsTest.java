/*
 * Robolectric tests of the small home-screen widgets. Each test adds widgets through
 * WidgetTestUtil, which runs the config activity against the local server started by the Server
 * rule. The test then reads the views that the shadow AppWidgetManager holds for each widget id.
 * The first test checks that four provider kinds show their location's current weather, plus
 * fields specific to each kind. The second checks that the update service starts with the first
 * widget and stops only when the last one is deleted. The third checks that after a simulated
 * process restart, a tap rebuilds a mini controller from the saved options.
 */
package yo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import rs.lib.RsTestUtil;
import rs.lib.json.JsonUtil;

import yo.app.FreshProcess;
import yo.app.R;
import yo.host.Host;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.ui.TemperatureIndicator;
import yo.widget.clock.LargeClockWidgetProvider;
import yo.widget.inspector.InspectorWidgetProvider;
import yo.widget.small.MiniWidgetController;
import yo.widget.small.MiniWidgetProvider;
import yo.widget.small.NanoWidgetProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class SmallWidgetsTest {
    /**
     * Starts a fresh local server before each test and stops it after, so every widget here gets
     * its weather from that server.
     */
    @Rule
    public final WidgetTestUtil.Server myServer = new WidgetTestUtil.Server();

    /**
     * Reads the model of the controller that the widget host holds for this id, so expected values
     * come from the same model the widget drew from.
     */
    private MomentModel momentModel(int id) {
        return Host.geti().getWidgetHost().getController(id).getModel().getMomentModel();
    }

    /**
     * The wait comes first because the temperature view is empty or "?" until weather arrives.
     * Expected text and icon are then derived from the widget's own moment model, so the checks
     * follow whatever weather the server returned.
     */
    private void assertCurrentWeather(int id) {
        WidgetTestUtil.waitForTemperature(id, R.id.temperature);
        MomentModel mm = momentModel(id);
        assertEquals(TemperatureIndicator.formatTemperature(mm.weather), WidgetTestUtil.text(id, R.id.temperature));
        int icon = Host.geti().getModel().getWeatherIconPicker().pickForDayTime(mm.weather, mm.isNight());
        ImageView view = (ImageView) WidgetTestUtil.view(id).findViewById(R.id.weather_icon);
        // The drawable must come from the first weather icon resource shifted by the picker's
        // index; index 3, for example, expects R.drawable.wn_1 + 3, so the icon ids must run in
        // order.
        assertEquals(R.drawable.wn_1 + icon, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachKindShowsItsLocationsCurrentWeather() {
        // The last argument, 40, is the opacity percent set on the config seek bar. Widgets 1 and
        // 4 share the same location id.
        WidgetTestUtil.add(1, MiniWidgetProvider.class, "gn:3067696", 40);
        WidgetTestUtil.add(2, NanoWidgetProvider.class, "gn:5128581", 40);
        WidgetTestUtil.add(3, InspectorWidgetProvider.class, "gn:1850147", 40);
        WidgetTestUtil.add(4, LargeClockWidgetProvider.class, "gn:3067696", 40);
        // Every kind, the clock included, must have a temperature view and a weather_icon view for
        // this loop to pass.
        for (int id = 1; id <= 4; id++) assertCurrentWeather(id);
        assertEquals("Prague", WidgetTestUtil.text(1, R.id.location_name));
        // Matched by pattern because the value comes from the server: "Pressure 1013" and
        // "Pressure 1013.2" both pass.
        assertTrue(WidgetTestUtil.text(1, R.id.pressure).matches("Pressure [0-9.]+"));
        assertEquals("Tokyo", WidgetTestUtil.text(3, R.id.location_name));
        assertEquals(SkyDescriptionLocale.get(momentModel(3).weather.sky.description.getValue()), WidgetTestUtil.text(3, R.id.sky));
        // shown on a screen, the clock tells the time
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(WidgetTestUtil.view(4));
        TextClock time = (TextClock) WidgetTestUtil.view(4).findViewById(R.id.time);
        // Reports the clock as visible, as showing it on screen would, so it refreshes its text
        // before the check.
        time.onVisibilityAggregated(true);
        // Accepts any format with two minute digits after a colon, such as "9:05" or "21:05 Mon".
        assertTrue(time.getText().toString().matches(".*[0-9]:[0-9][0-9].*"));
        assertEquals(View.VISIBLE, WidgetTestUtil.view(4).findViewById(R.id.date).getVisibility());

        // with no wallpaper playing a tap opens the app at the widget's location
        WidgetTestUtil.click(2, R.id.background);
        // Takes the oldest activity started so far; its location extra must be the Nano widget's
        // location, not Prague.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("gn:5128581", started.getStringExtra("locationId"));
    }

    @Test
    public void removingTheLastWidgetStopsTheUpdateService() {
        Application app = RuntimeEnvironment.getApplication();
        WidgetTestUtil.add(1, MiniWidgetProvider.class, "gn:3067696", 40);
        // Adding the first widget must start WidgetUpdateService.
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The second add runs while WidgetTestUtil.add already reports the service as running.
        WidgetTestUtil.add(2, NanoWidgetProvider.class, "gn:3067696", 40);

        // Sends the deletion broadcast straight to the provider, in place of the system.
        new MiniWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // Widget 2 still exists, so no stop may be recorded yet.
        assertNull(shadowOf(app).getNextStoppedService());
        new NanoWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2));
        // Deleting the last widget stops the service and drops its info from the model.
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(Host.geti().getModel().getWidgetInfos().get(2));
    }

    @Test
    public void aMiniWidgetStaysMiniWhenTappedAfterAProcessRestart() {
        WidgetTestUtil.add(101, MiniWidgetProvider.class, "gn:3067696", 40);
        WidgetTestUtil.waitForTemperature(101, R.id.temperature);
        // The loop idles until options.json holds a "widgets" key, so the restart below has the
        // widget's setup saved on disk to read.
        final File file = new File(Host.geti().getFilesDir(), "options.json");
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                JSONObject json = JsonUtil.load(file);
                return json != null && json.has("widgets");
            }
        });
        // Resets and re-creates the application; the null check proves no controller survives the
        // restart.
        new FreshProcess().onSetupApplicationState();
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(Host.geti().getWidgetHost().getController(101));

        // A tap on the view still held by the shadow manager is what creates the controller again;
        // it must be a mini controller showing the same location and pressure as before.
        WidgetTestUtil.click(101, R.id.background);
        assertTrue(Host.geti().getWidgetHost().getController(101) instanceof MiniWidgetController);
        WidgetTestUtil.waitForTemperature(101, R.id.temperature);
        assertEquals("Prague", WidgetTestUtil.text(101, R.id.location_name));
        assertTrue(WidgetTestUtil.text(101, R.id.pressure).matches("Pressure [0-9.]+"));
    }
}

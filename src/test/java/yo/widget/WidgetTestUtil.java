/*
 * Drives widgets the way a launcher would and reads what they show. add binds a widget id to a
 * provider in the shadow AppWidgetManager, then runs WidgetConfigActivity to choose the location
 * and opacity. It finally reports WidgetUpdateService as running to the shadow ActivityManager.
 * view, text and click work on the layout the shadow manager holds for an id, so add must come
 * first for that id. Server is a JUnit rule that starts a local server and points the app's
 * options at its URL for each test.
 */
package yo.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import rs.lib.RsTestUtil;

import yo.app.R;
import yo.host.model.options.OptionsDebug;
import yo.lib.model.ServerTestUtil;
import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;

/**
 * Test helper: adds a widget as the launcher does (bound, then configured for a location) and
 * reads what it shows.
 */
public class WidgetTestUtil {
    /**
     * Runs the server replacement around each test, set as the app's server.
     */
    public static class Server extends ExternalResource {
        /**
         * Set in before and stopped in after, once per test.
         */
        private LocalServer myServer;

        @Override
        protected void before() throws Exception {
            // The URL is read from YoServer after the server starts, so the options get the
            // address of the server just started.
            myServer = ServerTestUtil.startServer();
            OptionsDebug.setServerUrl(YoServer.geti().getServerUrl());
        }

        @Override
        protected void after() {
            myServer.stop();
        }
    }

    public static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    public static View view(int id) {
        // The layout the shadow manager inflated for the widget id.
        return shadowOf(manager()).getViewFor(id);
    }

    public static String text(int widgetId, int viewId) {
        // The target view must be a TextView or a subclass such as TextClock, or the cast fails.
        return ((TextView) view(widgetId).findViewById(viewId)).getText().toString();
    }

    public static void add(int id, Class<?> provider, String locationId, int opacityPercent) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // Binding comes first so the config activity finds a provider for the id it is given.
        shadowOf(manager()).addBoundWidget(id, info);
        WidgetConfigActivity a = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        RadioGroup group = (RadioGroup) a.findViewById(R.id.location_group);
        // Checks the radio button whose tag equals locationId; if no tag matches, the group keeps
        // whatever choice it already had.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (locationId.equals(b.getTag())) group.check(b.getId());
        }
        ((android.widget.SeekBar) a.findViewById(R.id.opacity)).setProgress(opacityPercent);
        // Pressing OK is what saves the configuration and creates the widget.
        a.findViewById(R.id.ok).performClick();
        // the system now knows the update service runs
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        s.service = new ComponentName(app, WidgetUpdateService.class);
        // Replaces the shadow's list of running services with this single entry, so code asking
        // whether the update service runs sees it after every add.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(s));
    }

    /**
     * Waits until the weather has come and the widget shows a temperature.
     */
    public static void waitForTemperature(final int widgetId, final int viewId) {
        // Idles until the text is neither empty nor "?": "" and "?" keep waiting, while "12°" ends
        // the wait.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                String t = text(widgetId, viewId);
                return t.length() != 0 && !"?".equals(t);
            }
        });
    }

    public static void click(int widgetId, int viewId) {
        view(widgetId).findViewById(viewId).performClick();
        // Idling the main looper lets work posted by the click, such as starting an activity or
        // redrawing, finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package yo.app;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs every test in one process: before each test the app's process-wide singletons
 * are cleared, as a new process of the app would have them.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    private static final String[] SINGLETONS = {
            "rs.lib.RsSystemContext", "rs.lib.bitmap.BitmapManager", "rs.lib.unit.UnitConverter",
            "rs.lib.unit.UnitMap", "rs.lib.unit.UnitManager", "rs.lib.android.LaunchBarSizeDetector",
            "yo.lib.model.server.YoServer", "yo.lib.model.weather.WeatherManager",
            "yo.lib.stage.landscape.LandscapeInfoCollection", "yo.lib.skyeraser.model.SkyEraserTutorialManager",
            "yo.host.model.options.Options", "yo.host.Host",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig"};

    @Override
    public void onSetupApplicationState() {
        try {
            // the device stand-in's render threads of the last test end first (Robolectric calls
            // no @Resetter of a shadow named only in robolectric.properties)
            try {
                Class.forName("rs.lib.ShadowGLSurfaceView").getMethod("reset").invoke(null);
            } catch (ClassNotFoundException e) {
                // a partial build without the device stand-in
            }
            for (String name : SINGLETONS) {
                set(name, "ourInstance", null);
            }
            Constructor<?> c = Class.forName("yo.lib.model.location.LocationInfoCollection").getDeclaredConstructor();
            c.setAccessible(true);
            set("yo.lib.model.location.LocationInfoCollection", "ourInstance", c.newInstance());
            Field f = Class.forName("rs.lib.thread.RsThreadManager").getDeclaredField("ourControllers");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ClassNotFoundException e) {
            // a partial build (a single area's test run) may lack the model
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(String className, String field, Object value) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return; // a partial build (a single area's test run) may lack it
        }
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}

/*
 * Builds the shared pieces the HUD tests stand on: a 480 x 800 renderer ready to draw controls, a
 * location whose weather has fully loaded from the local server, and touch input sent straight to
 * the stage's interaction manager. createRenderer must run first, since it initialises the test
 * context and the YoLibrary instance whose UI atlas the controls draw from. loadLocation blocks
 * the test by idling the main looper until both current weather and forecast are present and no
 * longer loading.
 */
package yo.lib.ui;

import android.view.MotionEvent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsSystemContext;
import rs.lib.RsTestUtil;
import rs.lib.controls.RsTheme;
import rs.lib.controls.UiManager;
import rs.lib.pixi.InteractionManager;
import rs.lib.pixi.PixiRenderer;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.thread.AbstractGLThreadController;

import yo.lib.YoLibrary;
import yo.lib.model.ServerTestUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.weather.WeatherManager;

/**
 * Test helper: a renderer whose GL thread is the test's main thread (its queued work runs on the
 * main looper) with a theme and the UI atlas, and a location of the server replacement with its weather.
 */
public class HudTestUtil {
    /**
     * Order matters: the context is initialised before the renderer, the surface is sized before
     * controls measure against it, and the theme and atlas are set before any control is created.
     */
    public static PixiRenderer createRenderer() {
        RsTestUtil.initContext();
        PixiRenderer renderer = new PixiRenderer(new AbstractGLThreadController() {
            @Override
            public void queueEvent(Runnable r) {
                RsSystemContext.geti().mainThreadController.queueEvent(r);
            }
        });
        // The GL arguments are passed as null; only the 480 x 800 size is used by the tests.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        UiManager uiManager = renderer.stage.getUiManager();
        uiManager.theme = new RsTheme(uiManager);
        YoLibrary lib = YoLibrary.getThreadInstance();
        // Reuses the library instance already bound to this thread, creating one only when there
        // is none.
        if (lib == null) lib = YoLibrary.instantiate(Thread.currentThread());
        // The atlas is read right after start(), so its load must complete within start().
        TextureAtlasLoadTask task = new TextureAtlasLoadTask(renderer, "ui");
        task.start();
        lib.uiAtlas = task.getAtlas();
        return renderer;
    }

    /**
     * The server replacement must run (ServerTestUtil.startServer()).
     */
    public static Location loadLocation(final String id) {
        // Fetches the location's info from the server first, so the id set below can be resolved.
        ServerTestUtil.run(new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(id)));
        final Location location = new Location(new LocationManager(RuntimeEnvironment.getApplication()), "test");
        location.setLocationId(id);
        // Both weather kinds are reloaded with true, and the wait below covers each of them.
        location.weather.current.reload(true);
        location.weather.forecast.reload(true);
        // The weather manager keys its request nodes by the id with the "gn:" prefix.
        final String gid = "gn:" + id;
        // Waits until the model holds weather and at least one forecast point, both request nodes
        // carry a non-empty downloadTime, and neither request is still loading; stopping at the
        // first of these alone could leave a load in flight.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                JSONObject current = WeatherManager.geti().getRequestNode(gid, "current", false);
                JSONObject forecast = WeatherManager.geti().getRequestNode(gid, "forecast", false);
                return location.weather.current.weather.have && location.weather.forecast.forecastPoints.size() != 0
                        && current != null && forecast != null && current.optString("downloadTime").length() != 0
                        && forecast.optString("downloadTime").length() != 0
                        && !WeatherManager.geti().isLoading(gid, "current") && !WeatherManager.geti().isLoading(gid, "forecast");
            }
        });
        return location;
    }

    public static void touch(PixiRenderer renderer, int action, float x, float y) {
        InteractionManager im = renderer.stage.getInteractionManager();
        // Builds the event with zero times and zero meta state and hands it to the interaction
        // manager, skipping the Android view layer.
        im.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0), 0);
    }

    /**
     * A tap is a down and an up at the same point, with no move between them.
     */
    public static void tap(PixiRenderer renderer, float x, float y) {
        touch(renderer, MotionEvent.ACTION_DOWN, x, y);
        touch(renderer, MotionEvent.ACTION_UP, x, y);
    }
}

package yo.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import rs.lib.RsTestUtil;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;

import yo.app.activity.MainActivity;
import yo.app.activity.MobileFragment;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.lib.model.location.Location;
import yo.lib.model.server.LocalServer;

/**
 * Test helper for the main screen: the server replacement as the app's server, the device's
 * position, MainActivity started until the app is running, and work run on its GL thread.
 */
public class AppTestUtil {
    /**
     * Around each test: the server replacement as the app's server and the device at Oxford; after
     * it, the main screen the test started destroyed, unless the test destroyed it. Given an intent,
     * the main screen is started with it before the test.
     */
    public static class MainScreen extends ExternalResource {
        private final Intent myStartIntent;
        private LocalServer myServer;
        private ActivityController<MainActivity> myController;

        public MainScreen() {
            this(null);
        }

        public MainScreen(Intent startIntent) {
            myStartIntent = startIntent;
        }

        @Override
        protected void before() throws Exception {
            myServer = startServer();
            setDevicePosition(51.75, -1.26);
            if (myStartIntent != null) start(myStartIntent);
        }

        @Override
        protected void after() {
            if (!myController.get().isDestroyed()) myController.pause().stop().destroy();
            myServer.stop();
        }

        /**
         * MainActivity built, not yet created; the test runs it through its life.
         */
        public ActivityController<MainActivity> build(Intent intent) {
            myController = Robolectric.buildActivity(MainActivity.class, intent);
            return myController;
        }

        public App start(Intent intent) {
            myController = AppTestUtil.start(intent);
            return getApp();
        }

        public ActivityController<MainActivity> getController() {
            return myController;
        }

        public ShadowActivity getShadowActivity() {
            return shadowOf(myController.get());
        }

        public App getApp() {
            return getFragment(myController.get()).getApp();
        }
    }

    public static LocalServer startServer() throws IOException {
        LocalServer server = new LocalServer(new File("stubs/yo/lib/model/server/data"));
        OptionsDebug.setServerUrl(server.start(0));
        Options.getWrite().apply();
        return server;
    }

    /**
     * Location allowed, its services on, the device at lat/lon.
     */
    public static void setDevicePosition(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitForStart(getFragment(c.get()));
        return c;
    }

    public static MobileFragment getFragment(MainActivity activity) {
        return (MobileFragment) activity.getFragmentManager().findFragmentByTag("main");
    }

    /**
     * Until the app has started (its wait screen gone) with the weather of its location, and a
     * frame has been drawn since.
     */
    public static void waitForStart(final MobileFragment fragment) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            App app = fragment.getApp();
            String missing = app.getView().screen == null || app.isPreloading() ? "preload" : app.getView().waitScreen.isVisible() ? "fade" : null;
            if (missing == null) {
                Location l = app.getModel().getLocation();
                if (!l.weather.current.weather.have || l.weather.forecast.forecastPoints.size() == 0) missing = "weather of " + l;
            }
            if (missing == null) break;
            if (System.currentTimeMillis() > end) throw new AssertionError("not started: " + missing);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        frame(fragment.getApp());
    }

    /**
     * Until a frame has been drawn (the stage ticked and laid out) after the work queued so far.
     */
    public static void frame(final App app) {
        final CountDownLatch latch = new CountDownLatch(1);
        gl(app, new Runnable() {
            public void run() {
                app.getView().getRenderer().afterDrawCalls.add(new Runnable() {
                    public void run() {
                        latch.countDown();
                    }
                });
            }
        });
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return latch.getCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A touch on the GL view at the stage point of dob's local point (x, y).
     */
    public static void touch(final App app, final DisplayObject dob, float x, float y, int action) {
        final Point p = new Point(x, y);
        gl(app, new Runnable() {
            public void run() {
                DisplayUtil.localToGlobal(dob, p, p);
            }
        });
        app.getView().glView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x, p.y, 0));
        frame(app);
    }

    public static void tap(App app, DisplayObject dob, float x, float y) {
        touch(app, dob, x, y, MotionEvent.ACTION_DOWN);
        touch(app, dob, x, y, MotionEvent.ACTION_UP);
    }

    /**
     * Runs r on the app's GL thread and waits for it, the main looper running meanwhile.
     */
    public static void gl(App app, final Runnable r) {
        final CountDownLatch latch = new CountDownLatch(1);
        app.glThreadController.queueEvent(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return latch.getCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the live wallpaper engine through the calls Android makes and checks what the stage shows
 * and what it starts. start and waitForLandscape are shared with the settings test: start creates
 * the service and engine, sizes the surface to 480 x 800, makes it visible, then idles until the
 * wanted landscape is loaded and the stage plays. The tests cover panning with home screen
 * offsets, pausing while hidden, a tap on the widgets offer, the landscape clock opening alarms,
 * and a location picked on a widget replacing the landscape. Engines started by tests are
 * destroyed afterwards.
 */
package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.lib.RsTestUtil;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.time.Moment;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeHostEvent;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.view.WallpaperWidgetsOfferBox;
import yo.wallpaper.view.WidgetsOfferActivity;

/**
 * The wallpaper engine as Android runs it, on a 480x800 surface, with New York (the airport) as home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class WallpaperTest {
    /**
     * Set by each test that starts an engine so tearDown can destroy it.
     */
    private Wallpaper.Engine myEngine;

    @Before
    public void setUp() {
        LocationManager lm = Host.geti().getModel().getLocationManager();
        // The home location is applied before any engine starts, since start waits for the
        // landscape that home shows.
        lm.setHomeId("gn:5128581");
        lm.apply();
    }

    @After
    public void tearDown() {
        if (myEngine != null) myEngine.onDestroy();
    }

    /** Creates, shows and waits for the engine's stage to show the landscape. */
    public static Wallpaper.Engine start(final String landscapeId) {
        // Robolectric creates the service; onCreateEngine is then called by hand, as the system
        // would.
        Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
        final Wallpaper.Engine engine = (Wallpaper.Engine) wallpaper.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The surface is created and sized before the engine becomes visible, following the order
        // Android uses.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        engine.onVisibilityChanged(true);
        waitForLandscape(engine, landscapeId);
        // Waits for play and for a measured stage, since the landscape can load before the stage
        // has a width.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return engine.getView().screen.yostage.isPlay() && engine.getView().screen.yostage.getWidth() > 0;
            }
        });
        return engine;
    }

    public static void waitForLandscape(final Wallpaper.Engine engine, final String landscapeId) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                // The screen does not exist until the view has set up, so the wait returns false
                // until then.
                if (engine.getView().screen == null) return false;
                Landscape l = engine.getView().screen.yostage.getLandscape();
                // The landscape's info and id are compared null-tolerantly because a landscape may
                // still have no info while it loads.
                return l != null && l.info != null && RsUtil.equal(l.info.getId(), landscapeId);
            }
        });
    }

    @Test
    public void showsTheHomeLandscapeAndFollowsVisibilityAndOffsets() {
        myEngine = start("com.yowindow.airport");
        final YoStage yostage = myEngine.getView().screen.yostage;
        assertTrue(yostage.isPlay());
        assertTrue(Host.geti().isWallpaperPlaying());
        // the scene is 800 wide, as in landscape orientation, and pans with the home screen pages
        assertEquals(800, yostage.getWidth(), 0);
        // An x offset of 1 pans the full 320 pixels, x = -320; an offset of 0.5 pans half, x =
        // -160.
        myEngine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return yostage.getX() == -320;
            }
        });
        myEngine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return yostage.getX() == -160;
            }
        });

        // Hiding the wallpaper stops the stage and the host's playing flag.
        myEngine.onVisibilityChanged(false);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return !yostage.isPlay();
            }
        });
        assertFalse(Host.geti().isWallpaperPlaying());
        myEngine.onVisibilityChanged(true);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return yostage.isPlay();
            }
        });
    }

    @Test
    public void aTapOnTheWidgetsOfferOpensTheWidgetsOffer() {
        myEngine = start("com.yowindow.airport");
        // One-element array so the anonymous condition can hand the found box out.
        final DisplayObject[] box = new DisplayObject[1];
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                // Searches the screen's children and their direct children for a widgets offer box
                // that is on the stage and moved below the top edge.
                for (DisplayObject hud : myEngine.getView().screen.children) {
                    if (!(hud instanceof DisplayObjectContainer)) continue;
                    for (DisplayObject d : ((DisplayObjectContainer) hud).children) {
                        if (d instanceof WallpaperWidgetsOfferBox && d.stage != null && d.getY() > 0) box[0] = d;
                    }
                }
                return box[0] != null;
            }
        });
        // the box's content stands in the middle of the screen
        Point p = new Point(0, ((RsControl) ((DisplayObjectContainer) box[0]).getChildAt(0)).getHeight() / 2);
        DisplayUtil.localToGlobal(box[0], p, p);
        assertEquals(400, p.y, 1);
        // The tap goes to a point 10 pixels into the box, sent through the engine's own touch
        // handler.
        p = new Point(10, 10);
        DisplayUtil.localToGlobal(box[0], p, p);
        long t = SystemClock.uptimeMillis();
        myEngine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        myEngine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                // The offer is marked as shown before the started activity is checked.
                return OptionsWallpaper.wereWidgetsOffered();
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WidgetsOfferActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theLandscapeClockOpensTheAlarms() {
        LocationManager lm = Host.geti().getModel().getLocationManager();
        // A different home location, applied before start, so that the town landscape is shown.
        lm.setHomeId("gn:3067696");
        lm.apply();
        myEngine = start("com.yowindow.town");
        // The host event is dispatched straight on the landscape to stand for a tap on its clock.
        myEngine.getView().screen.yostage.getLandscape().onHostEvent.dispatch(new LandscapeHostEvent("openAlarmClock"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmListActivity.class.getName(), intent.getComponent().getClassName());
        // The alarm list is opened with both clear-top and new-task flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void showsTheLocationPickedOnAWidget() {
        myEngine = start("com.yowindow.airport");
        // Drains queued work before the widget selection changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting a location on a widget makes the wallpaper follow it, loading the town
        // landscape in place of the airport.
        Host.geti().getWidgetSelectionController().setSelection("gn:3067696", new Moment());
        waitForLandscape(myEngine, "com.yowindow.town");
        assertEquals("gn:3067696", myEngine.getModel().getLocation().getResolvedId());
        // the landscape loaded later hands its host events on too
        myEngine.getView().screen.yostage.getLandscape().onHostEvent.dispatch(new LandscapeHostEvent("openAlarmClock"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmListActivity.class.getName(), intent.getComponent().getClassName());
    }
}

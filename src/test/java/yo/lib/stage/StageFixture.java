package yo.lib.stage;

import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import rs.lib.Range;
import rs.lib.RsTestUtil;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.InteractionManager;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Point;
import rs.lib.thread.AbstractGLThreadController;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * Test helper: a YoStage on a renderer driven by the test thread (GL work queued by the code runs
 * on frame()), for a location without info (the
 * light follows the local hour), showing a landscape loaded by id.
 */
public class StageFixture {
    public final PixiRenderer renderer;
    public final MomentModel momentModel;
    public final YoStage stage;
    private final ArrayList<Runnable> myQueue = new ArrayList<Runnable>();

    public StageFixture() {
        RsTestUtil.initContext();
        renderer = new PixiRenderer(new AbstractGLThreadController() {
            public void queueEvent(Runnable r) {
                myQueue.add(r);
            }
        });
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        Location location = new Location(new LocationManager(RuntimeEnvironment.getApplication()), "test");
        location.setLocationId("2643743");
        momentModel = new MomentModel(location, "test");
        stage = new YoStage(momentModel, renderer, new Range(480, 800), null);
        stage.getTextures().requestLoadTask().start();
        renderer.stage.addChild(stage);
    }

    /**
     * Loads the landscape and shows it playing on the whole surface.
     */
    public Landscape show(String landscapeId) {
        LandscapeLoadTask task = new LandscapeLoadTask(stage, landscapeId);
        task.start();
        assertNull(task.getError());
        stage.init();
        stage.selectLandscape(task.landscape);
        stage.setBounds(0, 0, 480, 800);
        stage.setPlay(true);
        frame();
        return task.landscape;
    }

    /**
     * Runs the work queued for the GL thread, then draws a frame.
     */
    public void frame() {
        while (!myQueue.isEmpty()) myQueue.remove(0).run();
        renderer.onDrawFrame(null);
    }

    public void setHour(float hour) {
        momentModel.moment.setLocalRealHour(hour);
        momentModel.moment.apply();
    }

    public void setWeather(String json) {
        momentModel.weatherController.setDebugWeather(json);
    }

    public void setSeason(String seasonId) {
        momentModel.day.setDebugSeasonId(seasonId);
        momentModel.requestDelta().moment = true;
        momentModel.apply();
    }

    public static DisplayObject find(DisplayObjectContainer root, String path) {
        return DisplayUtil.findDisplayObject(root, path);
    }

    /**
     * A tap on the stage at the origin of the object.
     */
    public void tap(DisplayObject dob) {
        Point p = new Point(0, 0);
        DisplayUtil.localToGlobal(dob, p, p);
        InteractionManager im = renderer.stage.getInteractionManager();
        im.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0), 0);
        im.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0), 10);
    }
}

/*
 * Tests touch handling on a Pixi stage and the intersection rule of Rectangle. setUp creates a
 * renderer with a 480x800 surface. tap() feeds the stage's interaction manager a press followed by
 * a release at the same point. Listeners append to one shared list: the button adds the string
 * "action", and the panel adds the target of each motion event. Tests then check that list for
 * which object received the touch, and in what order.
 */
package rs.lib.pixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.thread.GLSurfaceViewThreadController;

@RunWith(RobolectricTestRunner.class)
public class InteractionManagerTest {
    private PixiRenderer myRenderer;
    private final ArrayList<Object> myEvents = new ArrayList<Object>();

    private final EventListener onAction = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myEvents.add("action");
        }
    };

    private final EventListener onPanelMotion = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Records the event target, so a test can check with assertSame that the panel itself
            // got the touch.
            myEvents.add(((RsMotionEvent) e).target);
        }
    };

    @Before
    public void setUp() {
        myRenderer = new PixiRenderer(new GLSurfaceViewThreadController(new GLSurfaceView(RuntimeEnvironment.getApplication())));
        myRenderer.onSurfaceCreated(null, null);
        myRenderer.onSurfaceChanged(null, 480, 800);
    }

    private void tap(float x, float y) {
        InteractionManager im = myRenderer.stage.getInteractionManager();
        // The press is at time 0 and the release at time 10. The second argument repeats the same
        // time.
        im.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
        im.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0), 10);
    }

    @Test
    public void tapReachesTheDeepestInteractiveObjectAndFiresTheButton() {
        // panel at (100, 200) scaled 2x, with a 50x20 button at (10, 10) inside: the button covers
        // stage x 120..220, y 220..260
        DisplayObjectContainer panel = new DisplayObjectContainer();
        panel.setX(100);
        panel.setY(200);
        panel.setScaleX(2);
        panel.setScaleY(2);
        panel.hitArea = new Rectangle(0, 0, 100, 100);
        panel.setInteractive(true);
        panel.onMotion.add(onPanelMotion);
        myRenderer.stage.addChild(panel);
        RsButton button = new RsButton();
        button.setSize(50, 20);
        button.setX(10);
        button.setY(10);
        button.onAction.add(onAction);
        panel.addChild(button);
        myRenderer.onDrawFrame(null);

        // 200,250 lies inside the button's stage area of 120..220 by 220..260, so releasing there
        // fires the button once. The panel records nothing.
        tap(200, 250);
        assertEquals(1, myEvents.size());
        assertEquals("action", myEvents.get(0));

        // on the panel beside the button: the panel gets both touches, the button nothing
        myEvents.clear();
        // The panel's hit area is 100x100 at scale 2, which covers stage 100..300 by 200..400. The
        // point 250,350 is inside the panel but outside the button, so the panel gets both the
        // press and the release.
        tap(250, 350);
        assertEquals(2, myEvents.size());
        assertSame(panel, myEvents.get(0));

        // outside everything
        myEvents.clear();
        tap(50, 50);
        assertEquals(0, myEvents.size());

        // a touch transparent button passes its touches on to the panel
        button.touchTransparent = true;
        // The list was empty after the tap that missed everything, so its indexes count this tap
        // alone. Index 0 is not asserted; the action and then the panel follow it.
        tap(200, 250);
        assertEquals("action", myEvents.get(1));
        assertSame(panel, myEvents.get(2));

        // pressed on the button, released outside: no action
        myEvents.clear();
        button.touchTransparent = false;
        InteractionManager im = myRenderer.stage.getInteractionManager();
        im.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 250, 0), 0);
        // The release at 50,50 is off the button, so no action fires. It is also off the panel, so
        // nothing is recorded at all.
        im.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0), 10);
        assertEquals(0, myEvents.size());
    }

    @Test
    public void rectangleIntersectionIsNullWhenDisjoint() {
        // x overlaps on 80..100 and y on 40..50, which gives the rectangle 80,40 with size 20x10.
        Rectangle r = new Rectangle(0, 0, 100, 50).intersection(new Rectangle(80, 40, 100, 100));
        assertEquals(80, r.x, 0);
        assertEquals(40, r.y, 0);
        assertEquals(20, r.width, 0);
        assertEquals(10, r.height, 0);
        // The two rectangles only share the edge x=10, so the result is null. Touching edges count
        // as disjoint.
        assertNull(new Rectangle(0, 0, 10, 10).intersection(new Rectangle(10, 0, 5, 5)));
    }
}

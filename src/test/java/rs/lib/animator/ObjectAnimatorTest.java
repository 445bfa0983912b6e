/*
 * Drives an ObjectAnimator on a Quad's x by calling PixiRenderer.onDrawFrame by hand from the test
 * thread, with real sleeps between frames. A listener logs start, end and cancel in order. A
 * forward run is checked to reach its target through intermediate values, and a long reverse run
 * is checked to stay put once cancelled.
 */
package rs.lib.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Quad;
import rs.lib.thread.GLSurfaceViewThreadController;

@RunWith(RobolectricTestRunner.class)
public class ObjectAnimatorTest {
    private final ArrayList<String> myCalls = new ArrayList<String>();

    private final Animator.AnimatorListener myListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            myCalls.add("start");
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            myCalls.add("end");
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            myCalls.add("cancel");
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    @Test
    public void animatorMovesAnObjectOverTheFramesAndTellsItsListener() throws Exception {
        // The GLSurfaceView is not attached, so its shadow's thread never draws; every frame here
        // comes from the test's own calls.
        PixiRenderer renderer = new PixiRenderer(new GLSurfaceViewThreadController(new GLSurfaceView(RuntimeEnvironment.getApplication())));
        renderer.onSurfaceCreated(null, null);
        Quad q = new Quad();
        renderer.stage.addChild(q);
        ObjectAnimator a = ObjectAnimator.ofFloat(q, "x");
        a.setDuration(100);
        a.addListener(myListener);
        // With one value the animation runs from the current x, which starts at 0 as the later
        // in-between check relies on, to 200.
        a.setFloatValues(200);
        a.start();
        assertTrue(a.isRunning());
        boolean between = false;
        // At most 100 frames 10 ms apart, about a second, for a 100 ms animation.
        for (int i = 0; i < 100 && a.isRunning(); i++) {
            renderer.onDrawFrame(null);
            // Set once any frame shows x strictly between the ends, proving the move is not a
            // jump.
            between |= q.getX() > 0 && q.getX() < 200;
            Thread.sleep(10);
        }
        assertTrue(between);
        assertEquals(200, q.getX(), 0);
        assertEquals("[start, end]", myCalls.toString());

        // cancelled on the way back: stays where it was
        myCalls.clear();
        // Reverse run, from 200 toward 0, over 10 seconds. After about 20 ms of frames x has
        // barely moved when it is cancelled.
        a.setFloatValues(0);
        a.setDuration(10000);
        a.start();
        renderer.onDrawFrame(null);
        Thread.sleep(20);
        renderer.onDrawFrame(null);
        a.cancel();
        float x = q.getX();
        // A frame after cancel must not move the quad.
        renderer.onDrawFrame(null);
        assertFalse(a.isRunning());
        assertEquals(x, q.getX(), 0);
        assertTrue(x > 0 && x < 200);
        // Cancel is reported and is followed by end.
        assertEquals("[start, cancel, end]", myCalls.toString());
    }
}

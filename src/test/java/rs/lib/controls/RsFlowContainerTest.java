/*
 * Lays out RsFlowContainer and RsControl on a PixiRenderer whose frames the test calls by hand,
 * with the surface set to 480 x 800. Layout is expected to wait for the next frame after
 * invalidation, to skip hidden children, to mirror under a right-to-left locale, and to run once
 * per invalidation. Dispose is expected to run once.
 */
package rs.lib.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.controls.layout.FlowLayout;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Quad;
import rs.lib.thread.GLSurfaceViewThreadController;

@RunWith(RobolectricTestRunner.class)
public class RsFlowContainerTest {
    private PixiRenderer myRenderer;

    @Before
    public void setUp() {
        myRenderer = new PixiRenderer(new GLSurfaceViewThreadController(new GLSurfaceView(RuntimeEnvironment.getApplication())));
        myRenderer.onSurfaceCreated(null, null);
        myRenderer.onSurfaceChanged(null, 480, 800);
    }

    @After
    public void tearDown() {
        // RsLocale.rtl is static, so it is reset for the tests that follow.
        RsLocale.rtl = false;
    }

    private static Quad quad(float w, float h) {
        Quad q = new Quad();
        q.setSize(w, h);
        return q;
    }

    @Test
    public void flowContainerLaysOutItsVisibleChildrenOnTheNextFrame() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setPaddingLeft(5);
        layout.setPaddingRight(5);
        layout.setGap(10);
        layout.setVerticalAlign(FlowLayout.MIDDLE);
        RsFlowContainer c = new RsFlowContainer(layout);
        Quad a = quad(20, 10);
        Quad b = quad(30, 40);
        Quad hidden = quad(100, 100);
        hidden.setVisible(false);
        c.addChild(a);
        c.addChild(hidden);
        c.addChild(b);
        myRenderer.stage.addChild(c);
        assertFalse(c.isValid());

        myRenderer.onDrawFrame(null);
        assertTrue(c.isValid());
        // The hidden 100 x 100 quad takes no space: 5 + 20 + 10 + 30 + 5 = 70.
        assertEquals(5 + 20 + 10 + 30 + 5, c.getWidth(), 0);
        assertEquals(40, c.getHeight(), 0);
        assertEquals(5, a.getX(), 0);
        // Middle alignment in the 40-high row: (40 - 10) / 2 = 15 for a, and 0 for b.
        assertEquals(15, a.getY(), 0);
        // b follows a: 5 + 20 + 10 = 35.
        assertEquals(35, b.getX(), 0);
        assertEquals(0, b.getY(), 0);

        // a new child is placed on the next frame; mirrored in a right-to-left locale
        layout.supportsRtl = true;
        RsLocale.rtl = true;
        c.addChild(quad(5, 5));
        myRenderer.onDrawFrame(null);
        // The new 5-wide quad adds a gap and itself: 70 + 10 + 5 = 85.
        assertEquals(85, c.getWidth(), 0);
        // Mirrored, a ends at the right padding: 85 - 5 - 20 = 60.
        assertEquals(85 - 5 - 20, a.getX(), 0);
    }

    @Test
    public void controlLaysOutOnceAndIsDisposedOnce() {
        final int[] counts = new int[2];
        RsControl c = new RsControl() {
            @Override
            protected void doLayout() {
                counts[0]++;
                // a size change while laying out does not lay out again
                setSize(getWidth() + 1, 10);
            }

            @Override
            protected void doDispose() {
                counts[1]++;
                dispose();
            }
        };
        c.invalidate();
        myRenderer.onDrawFrame(null);
        // The control is not on the stage yet, so a frame does not lay it out.
        assertEquals(0, counts[0]);

        myRenderer.stage.addChild(c);
        c.invalidate();
        myRenderer.onDrawFrame(null);
        myRenderer.onDrawFrame(null);
        // Two frames give one layout, although doLayout changed the size while it ran.
        assertEquals(1, counts[0]);

        c.dispose();
        c.dispose();
        // doDispose calls dispose again from inside, and dispose is called twice more from
        // outside; the hook still counts once.
        assertEquals(1, counts[1]);
        assertTrue(c.isDisposed());
    }
}

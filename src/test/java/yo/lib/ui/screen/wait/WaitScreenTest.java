/*
 * Checks that WaitScreenController shows its WaitScreen as soon as a task is added and hides it
 * once that task is done. The screen is hidden first so that showing it is observable. Its font
 * styles are set from the theme before the progress page is built, and the looper is idled until
 * the task runs and later until the screen is hidden, since both changes happen after queued work.
 */
package yo.lib.ui.screen.wait;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.RsTestUtil;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.ManualTask;

import yo.host.view.WaitScreenController;
import yo.lib.ui.HudTestUtil;

@RunWith(RobolectricTestRunner.class)
public class WaitScreenTest {
    @Test
    public void showsWhileATaskRunsAndGoesWhenItEnds() {
        PixiRenderer renderer = HudTestUtil.createRenderer();
        WaitScreenController controller = new WaitScreenController(renderer);
        final WaitScreen screen = controller.getView();
        renderer.stage.addChild(screen);
        // Hidden before the task is added, so the next assert proves that addTask shows it.
        screen.setVisible(false);

        final ManualTask task = new ManualTask();
        controller.addTask(task, false);
        assertTrue(screen.isVisible());
        // The progress page needs both font styles set before it is requested.
        screen.mediumFontStyle = screen.smallFontStyle = renderer.stage.getUiManager().theme.getMediumFontStyle();
        screen.setPage(screen.requestProgressPage());
        renderer.onDrawFrame(null);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return task.isRunning();
            }
        });
        // The screen fills the whole 480 x 800 surface.
        assertTrue(screen.getWidth() == 480 && screen.getHeight() == 800);

        // Finishing the task hides the screen only after queued work runs, hence the wait below.
        task.done();
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return !screen.isVisible();
            }
        });
        assertFalse(screen.isVisible());
    }
}

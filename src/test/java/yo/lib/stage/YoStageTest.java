package yo.lib.stage;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.Range;

@RunWith(RobolectricTestRunner.class)
public class YoStageTest {

    /**
     * As when the editor's preview or the app is closed while its scene still loads.
     */
    @Test
    public void aStageClosedBeforeAnyLandscapeIsSelectedIsDisposed() {
        YoStage stage = new StageFixture().stage;
        stage.dispose();
        assertNull(stage.getStageModel());
    }

    /**
     * As when the app is closed before the stage's textures have loaded.
     */
    @Test
    public void aStageClosedBeforeItsTexturesLoadIsDisposed() {
        StageFixture fixture = new StageFixture();
        YoStage stage = new YoStage(fixture.momentModel, fixture.renderer, new Range(480, 800), null);
        stage.getTextures().requestLoadTask();
        stage.dispose();
        assertNull(stage.getStageModel());
    }
}

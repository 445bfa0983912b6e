package yo.lib.stage;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}

/*
 * Checks how an InspectorFolder lays out a TemperatureIndicator and a PhoneInspector and how taps
 * open and close it. With the folder 480 wide and a side margin of 10, the indicator's right edge
 * sits at 470. While closed the folder is exactly as tall as the indicator; once the indicator is
 * expandable a tap opens the folder and the inspector is placed below the indicator, filling the
 * folder to its bottom.
 */
package yo.lib.ui.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.pixi.PixiRenderer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.HudTestUtil;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.inspector.phone.PhoneInspector;

@RunWith(RobolectricTestRunner.class)
public class InspectorFolderTest {
    @Test
    public void theIndicatorStandsRightAndATapOpensTheInspectorBelowIt() {
        PixiRenderer renderer = HudTestUtil.createRenderer();
        Location location = new Location(new LocationManager(RuntimeEnvironment.getApplication()), "test");
        MomentModel momentModel = new MomentModel(location, "test");
        PhoneInspector inspector = new PhoneInspector(momentModel);
        TemperatureIndicator indicator = new TemperatureIndicator(momentModel);
        InspectorFolder folder = new InspectorFolder(inspector, indicator);
        renderer.stage.addChild(folder);
        // validate lays out the folder; the geometry asserts read positions after it, so each
        // state change is followed by validate.
        folder.setWidth(480);
        folder.setStageHorizontalMargin(10);
        folder.validate();
        // the screen puts the time indicator at the folder's left
        assertEquals(470, indicator.getX() + indicator.getWidth(), 0.5);
        assertFalse(inspector.isVisible());
        assertEquals(indicator.getHeight(), folder.getHeight(), 0);

        // Taps land at the indicator's centre, which the stage reaches because the folder sits at
        // the stage's origin.
        float x = indicator.getX() + indicator.getWidth() / 2;
        HudTestUtil.tap(renderer, x, indicator.getHeight() / 2);
        folder.validate();
        // A tap on an indicator that is not expandable leaves the folder shut.
        assertFalse(folder.isOpen());
        indicator.setExpandable(true);
        HudTestUtil.tap(renderer, x, indicator.getHeight() / 2);
        folder.validate();
        assertTrue(folder.isOpen() && inspector.isVisible());
        assertTrue(inspector.getY() >= indicator.getHeight());
        // The open folder's height ends at the inspector's bottom edge.
        assertEquals(inspector.getY() + inspector.getHeight(), folder.getHeight(), 0.5);
        HudTestUtil.tap(renderer, x, indicator.getHeight() / 2);
        // Closing is read without validate: isOpen changes on the tap itself.
        assertFalse(folder.isOpen());
        folder.dispose();
        momentModel.dispose();
        location.dispose();
    }
}

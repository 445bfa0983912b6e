/*
 * Builds two lanterns at distance 225, named lantern1 and lantern2, and tells each one when a
 * stage change may have moved the wind.
 */
package yo.lib.landscape.town;

import rs.lib.physics.PhysicsUtil;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * The street lanterns lantern1, lantern2...; they swing with the wind force of the cross wind.
 */
public class Lanterns extends LandscapePart {
    private static final int COUNT = 2;

    public Lanterns() {
        for (int i = 0; i < COUNT; i++) {
            add(new Lantern(225, "lantern" + (i + 1)));
        }
    }

    public float getLanternWindForce() {
        // A NaN speed gives no force at all; any other speed goes through the physics wind force
        // with factor 1.
        float speed = stageModel.getWindSpeed2d();
        return Float.isNaN(speed) ? 0 : PhysicsUtil.computeWindForce(speed, 1);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        // Only full or weather changes can alter the wind, so every other delta is skipped.
        if (!delta.all && !delta.weather) return;
        for (int i = 0; i < myChildren.size(); i++) {
            ((Lantern) myChildren.get(i)).onWindSpeedChange();
        }
    }
}

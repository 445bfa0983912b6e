/*
 * Colours its dob by distance on attach and on any full, light or day change, through doUpdate,
 * which subclasses override to pick another colour group.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Still object at a distance, recoloured on light and season changes.
 */
public class StaticObjectPart extends LandscapePart {
    public boolean interactive = true;

    public StaticObjectPart(String path, float distance) {
        super(path);
        myDistance = distance;
    }

    @Override
    protected void doAttach() {
        // Input is switched off only for non-interactive parts whose dob is a container; any other
        // dob is left as it is.
        if (!interactive && getDob() instanceof DisplayObjectContainer) ((DisplayObjectContainer) getDob()).setInteractive(false);
        doUpdate();
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        // Day changes are included so subclasses whose colour depends on the season are refreshed.
        if (delta.all || delta.light || delta.day) doUpdate();
    }

    protected void doUpdate() {
        setDistanceColorTransform(getDob(), myDistance);
    }
}

/*
 * Tints a lantern body by its distance and shows the lantern light only in the dark. It refreshes
 * on attach and whenever the stage model reports a full change or a light change.
 */
package yo.lib.landscape.airport;

import rs.lib.D;
import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Lantern extends LandscapePart {
	/**
	 * The default of 100 is always replaced by the constructor argument.
	 */
	private float myDistance = 100;

	public Lantern (float distance, String path) {
		super(path);
		myDistance = distance;
	}

	@Override
	protected void doAttach () {
		update();
	}

	@Override
	protected void doDetach () {
	}

	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if (delta.all || delta.light) {
			update();
		}
	}

	private void update () {
		boolean isNight = stageModel.light.isDarkForHuman();
		DisplayObject light = getContentContainer().getChildByName("light_mc");
		DisplayObject body = getContentContainer().getChildByName("body_mc");
		// A missing body logs a severe message and skips the whole update, the light included.
		if (body == null) {
			D.severe("Lantern body missing, path=" + myPath);
			return;
		}
		setDistanceColorTransform(body, myDistance);
		if (light != null) {
			light.setVisible(isNight);
			// The light transform is computed only while the light is visible.
			if (isNight) setDistanceColorTransform(light, myDistance, "light");
		}
	}
}

/*
 * Applies the same night-light logic as Lantern, but inside StaticObjectPart's doUpdate hook,
 * using the distance held by the base class.
 */
package yo.lib.landscape.airport;

import rs.lib.D;
import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.parts.StaticObjectPart;

public class Pole extends StaticObjectPart {

	public Pole (float distance, String path) {
		super(path, distance);
	}

	@Override
	protected void doUpdate () {
		boolean isNight = stageModel.light.isDarkForHuman();
		DisplayObject light = getContentContainer().getChildByName("light_mc");
		DisplayObject body = getContentContainer().getChildByName("body_mc");
		// A missing body logs a severe message and returns before the light is touched.
		if (body == null) {
			D.severe("Pole body missing, path=" + myPath);
			return;
		}

		setDistanceColorTransform(body, myDistance);

		if (light != null) {
			light.setVisible(isNight);
			if (isNight) setDistanceColorTransform(light, myDistance, "light");
		}
	}

}

/*
 * Recolors a beacon on each update: the grass sprite and the beacon body get the "ground" distance
 * transform, while the beacon light is shown only in the dark and tinted with the "light"
 * transform.
 */
package yo.lib.landscape.airport;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

import yo.lib.stage.landscape.parts.StaticObjectPart;

public class Beacon extends StaticObjectPart {

	public Beacon (String path, float distance) {
		super(path, distance);
	}

	@Override
	protected void doUpdate () {
		// Darkness is read once per update and decides both whether the light is visible and
		// whether its transform is computed.
		boolean isNight = stageModel.light.isDarkForHuman();
		DisplayObjectContainer c = getContentContainer();
		Sprite s = (Sprite)c.getChildByName("grass_mc");
		if (s != null) setDistanceColorTransform(s, myDistance, "ground");
		c = (DisplayObjectContainer)c.getChildByName("beacon_mc");
		if (c != null) {
			setDistanceColorTransform(c.getChildByName("body_mc"), myDistance, "ground");
			s = (Sprite)c.getChildByName("light_mc");
			if (s != null)  s.setVisible(isNight);
			if (isNight) setDistanceColorTransform(s, myDistance, "light");
		}
	}

}

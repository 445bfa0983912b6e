/*
 * Places egg number 3 from the stage's egg-hunt model inside the "beacon1_mc" container on attach,
 * and removes it on detach.
 */
package yo.lib.landscape.airport;

import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.effects.eggHunt.Egg;
import yo.lib.effects.eggHunt.EggActor;
import yo.lib.effects.eggHunt.EggHuntModel;
import yo.lib.stage.landscape.LandscapePart;

public class AirportEggPart extends LandscapePart {
	private EggActor myEggActor;

	@Override
	protected void doAttach () {
		EggHuntModel eggHuntModel = stageModel.eggHuntModel;

		float L = getVectorScale();
		DisplayObjectContainer c = (DisplayObjectContainer)getContentContainer().getChildByName("beacon1_mc");

		int eggId = 3;
		Egg egg = eggHuntModel.getEgg(eggId);
		EggActor eggActor = new EggActor(egg, getLandscape());
		// The egg's position is given in the beacon's vector coordinates, and its scale is 0.8
		// times the vector scale, so at L=2 it is 1.6.
		eggActor.setLandscapeVectorCoordinates(c, 308.35f, 926.75f);
		eggActor.setScale(0.8f * L);
		eggActor.distance = 50f;
		// Index 0 makes the egg the first child of the beacon, so the beacon's other children draw
		// over it.
		c.addChildAt(eggActor, 0);
		myEggActor = eggActor;
	}

	@Override
	protected void doDetach () {
		if(myEggActor.parent != null) myEggActor.parent.removeChild(myEggActor);
		myEggActor = null;
	}
}

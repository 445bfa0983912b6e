/*
 * Builds a street lantern with two swinging lamps and re-tints them on day, light or full stage
 * changes. On attach each lamp gets a stick driven by the negated wind force of the parent
 * Lanterns, and the lamps' ground spots sit 30 vector units left and right of the body center.
 */
package yo.lib.landscape.town;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.util.RsUtil;

import yo.lib.effects.eggHunt.Egg;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Lantern extends LandscapePart {
	
	private LanternLamp myLeftLamp;
	private LanternLamp myRightLamp;
	private Sprite myBody;
	
	private float[] ct = CtvUtil.createVector();
	private float[] airCt = CtvUtil.createVector();
	
	public Lantern (float distance, String name) {
		super(name);
		// Distance is set here rather than in doInit, while the tints below are still taken at
		// 225.
		myDistance = distance;
	}
	
	
	@Override
	protected void doAttach () {

		getContentContainer().setInteractive(false);

		float dx = 30.f * getVectorScale();

		DisplayObjectContainer mc = (DisplayObjectContainer)getContentContainer().getChildByName("leftLamp");
		DisplayObjectContainer mc2 = (DisplayObjectContainer)getContentContainer().getChildByName("rightLamp");

		myLeftLamp = new LanternLamp(this, mc, -dx);
		myRightLamp = new LanternLamp(this, mc2, dx);

		myBody = (Sprite)getContentContainer().getChildByName("body");
		myBody.setInteractive(false);

		// Only the part named "lantern2" hands egg 7 to its right lamp.
		if(RsUtil.equal(getDob().name, "lantern2")) {
			Egg egg = stageModel.eggHuntModel.getEgg(7);
			myRightLamp.egg = egg;
		}

		updateSticksForce();
		update();

	}

	@Override
	protected void doDetach () {
		myLeftLamp.dispose();
		myRightLamp.dispose();
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if(delta.all || delta.day || delta.light) {
			update();
		}
	}

	private void update () {

		DisplayObject body = getContentContainer().getChildByName("body");

		stageModel.findColorTransform(ct, 225);
		stageModel.findColorTransform(airCt, 225, "light");
		
		body.setColorTransform(ct);
		
		myLeftLamp.update(ct, airCt);
		myRightLamp.update(ct, airCt);

	}
	
	private void updateSticksForce () {
		// Requires myParent to be a Lanterns. The null check covers wind changes that arrive
		// before attach has built the lamps.
		float force = -((Lanterns)myParent).getLanternWindForce();
		if(myLeftLamp != null) {
			myLeftLamp.stick.setForce(force);
			myRightLamp.stick.setForce(force);
		}
	}
	
	public void onWindSpeedChange () {
		updateSticksForce();
	}

}

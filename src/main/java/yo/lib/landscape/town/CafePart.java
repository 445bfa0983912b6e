/*
 * Tints a cafe part by its house's cafe room light: lit uses the stage "light" transform, unlit
 * the plain one, both at distance 225. It subscribes to the room light's switch signal on attach
 * and unsubscribes on detach, so switching the light and stage model changes both lead to the same
 * re-tint.
 */
package yo.lib.landscape.town;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Stage;

import yo.lib.landscape.town.firstLine.House3Line1;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class CafePart extends LandscapePart {
	
	private House3Line1 myHouse;
	
	public CafePart(String name, House3Line1 house) {
		super(name);
		myHouse = house;
	}
	
	@Override
	protected void doInit () {

		setDistance(225);

	}

	@Override
	protected void doAttach () {

		myHouse.getCafeRoom().light.onSwitch.add(onRoomSwitch);

		update();

	}

	@Override
	protected void doDetach () {

		myHouse.getCafeRoom().light.onSwitch.remove(onRoomSwitch);

	}

	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if(delta.all) {
			update();
		}
		else if(delta.light) {
			updateLight();
		}
	}
	
	
	private EventListener onRoomSwitch = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};

	private void update () {
		updateLight();
	}

	private void updateLight () {

		boolean isLightOn = myHouse.getCafeRoom().light.on;
		DisplayObject dob = getDob();

		// Scratch arrays shared per thread through the stage; they are filled and applied straight
		// away, not kept.
		float[] ct = Stage.getThreadInstance().v;
		float[] lct = Stage.getThreadInstance().v1;

		stageModel.findColorTransform(ct, 225);
		stageModel.findColorTransform(lct, 225, "light");

		// With a "snow" child, snow and "body" are tinted separately; otherwise the whole part
		// gets one tint.
		if(dob instanceof DisplayObjectContainer) {
			DisplayObject snowObj = getContentContainer().getChildByName("snow");
			if(snowObj != null) {
				if(isLightOn) {
					snowObj.setColorTransform(lct);
				}
				else {
					float[] sct = Stage.getThreadInstance().v2;
					stageModel.findColorTransform(sct, 225, "snow");
					snowObj.setColorTransform(sct);
				}
				dob = getContentContainer().getChildByName("body");
			}
		}

		if(isLightOn) {
			dob.setColorTransform(lct);

		}
		else {
			dob.setColorTransform(ct);
		}

	}
}

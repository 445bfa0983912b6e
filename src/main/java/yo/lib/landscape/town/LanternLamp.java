/*
 * Drives one hanging lamp of a Lantern: a vertical stick swings its sprite, a ground light mask is
 * placed under the host body, and update swaps what hangs for the current date and light. On
 * notable date 2 a heart sprite replaces the lamp; on notable date 4 with an egg assigned, an egg
 * actor hangs in its place. dispose resets the rotation and removes what the constructor and
 * update added.
 */
package yo.lib.landscape.town;

import rs.lib.display.DisplayUtil;
import rs.lib.physics.VerticalStick;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;

import yo.lib.effects.eggHunt.Egg;
import yo.lib.effects.eggHunt.EggActor;

public class LanternLamp {

	public DisplayObjectContainer mc;
	public VerticalStick stick;

	public Egg egg;

	private EggActor myEggActor;
	private DisplayObject myHeartMc;

	public DisplayObject groundLightMask;

	private Point myTempPoint = new Point();
	private Lantern myHost;

	private float myGroundSpotXShift;
	
	public LanternLamp (Lantern host, DisplayObjectContainer mc, float gx) {
		
		myHost = host;
		this.mc = mc;
		myGroundSpotXShift = gx;
				
		stick = new VerticalStick(mc);
		// Tension is 8 times a random 0.7 to 1.0, so 5.6 up to 8, giving each lamp its own swing.
		stick.setTensionK((float)(0.7 + 0.3 * Math.random()) * 8);
		stick.setSpeedDragFactor(0.98f);
		
		attachGroundLight();
		
	}

	public void dispose() {
		mc.setRotation(0);
		stick.dispose();
		stick = null;

		if(myHeartMc != null) {
			if(myHeartMc.parent != null) {
				myHeartMc.parent.removeChild(myHeartMc);
			}
			myHeartMc = null;
		}

		if(myEggActor != null) {
			DisplayObjectContainer container = myEggActor.parent;
			if(container != null && container.parent != null) {
				container.parent.removeChild(container);
			}
			myEggActor = null;
		}

		detachGroundLight();
	}

	private void attachGroundLight() {

		groundLightMask = myHost.getLandscape().getLand().spriteTree.buildDobForKey("LanternGroundLightMask");

		if(groundLightMask != null) {
			groundLightMask.setAlpha(0.3f);
			groundLightMask.name = "ground_light_mask_" + mc.name;

			DisplayObjectContainer contentContainer = mc.parent;
			DisplayObject body = contentContainer.getChildByName("body");
			DisplayUtil.findSize(body, myTempPoint);
			// Horizontally centered under the body plus the left or right shift, vertically at the
			// body's height, and inserted first so it draws behind.
			groundLightMask.setX(body.getX() + myTempPoint.x/2 + myGroundSpotXShift);
			groundLightMask.setY(myTempPoint.y);
			contentContainer.addChildAt(groundLightMask, 0);
		}

	}

	private void detachGroundLight() {
		if(groundLightMask != null) {
			groundLightMask.parent.removeChild(groundLightMask);
			groundLightMask = null;
		}
	}

	public void update (float[] ct, float[] airCt) {

		boolean isDate = myHost.stageModel.getDay().isNotableDate(2);
		boolean isEgg = myHost.stageModel.momentModel.day.isNotableDate(4) && egg != null;

		// The plain lamp hides whenever a heart or an egg stands in for it.
		mc.setVisible(!isDate && !isEgg);

		DisplayObject bmc = mc;

		if(isDate) {
			if(myHeartMc == null) {
				myHeartMc = myHost.getLandscape().getLand().spriteTree.buildDobForKey("HeartLantern");
				mc.parent.addChild(myHeartMc);
			}
			bmc = myHeartMc;
			myHeartMc.setX(mc.getX());
			myHeartMc.setY(mc.getY());
		}


		if(myHeartMc != null && !isDate) {
			if(myHeartMc.parent != null) {
				mc.parent.removeChild(myHeartMc);
			}
			myHeartMc = null;
		}


		if(isEgg) {
			if(myEggActor == null) {
				myEggActor = new EggActor(egg, myHost.getLandscape());
				DisplayObjectContainer container = new DisplayObjectContainer();
				container.addChild(myEggActor);
				mc.parent.addChild(container);

				// The actor is wrapped in its own container so that container can be positioned
				// and removed as one; rotating by pi turns it upside down, and it hangs 2 vector
				// units below the lamp point.
				myEggActor.setScale(0.65f * myHost.getVectorScale());
				myEggActor.setRotation((float)Math.PI);
				myEggActor.distance = myHost.getDistance();
			}

			DisplayObjectContainer container = myEggActor.parent;
			container.setX(mc.getX());
			container.setY(mc.getY() + 2 * myHost.getVectorScale());

		}
		else {
			if(myEggActor != null) {
				mc.parent.removeChild(myEggActor.parent);
				myEggActor = null;
			}
		}

		// The stick swings the heart on notable date 2, otherwise the lamp itself.
		stick.setSprite(bmc);

		// Lights count as on whenever the stage is dark for humans; the ground mask stays hidden
		// on notable date 2 even then.
		boolean isLightOn = myHost.stageModel.light.isDarkForHuman();

		DisplayObject body = mc.getChildByName("body");
		DisplayObject glow = mc.getChildByName("glow");
		DisplayObject lightOn = mc.getChildByName("light_on");
		DisplayObject lightOff = mc.getChildByName("light_off");

		lightOn.setVisible(isLightOn);
		lightOff.setVisible(!isLightOn);

		body.setColorTransform(ct);

		if(glow != null) {
			glow.setVisible(isLightOn);
		}

		if(isLightOn) {
			lightOn.setColorTransform(airCt);
			if(glow != null) {
				glow.setColorTransform(airCt);
			}
		}
		else {
			lightOff.setColorTransform(ct);
		}

		if(groundLightMask != null) groundLightMask.setVisible(isLightOn && !isDate);

	}
	
}

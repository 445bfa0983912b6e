/*
 * Displays one egg as a tappable landscape sprite, built from the "EasterEggSymbol" sprite with
 * its color layer, spots and hidden outline tinted from the Egg. It is visible only while the egg
 * is unfound and the stage model's haveFun() holds, and this is rechecked on each egg change. A
 * tap marks the egg found, hides the sprite and plays a bell panned by screen position, while
 * light changes in the stage model re-tint it. doDispose() detaches the egg, tap and stage model
 * listeners.
 */
package yo.lib.effects.eggHunt;

import rs.lib.DeviceProfile;
import rs.lib.display.DisplayUtil;
import rs.lib.display.TapListener;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.sound.RsSoundPool;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeActor;
import yo.lib.stage.model.YoStageModelDelta;

public class EggActor extends LandscapeActor {
	private Egg myEgg;
	private DisplayObject myColorLayer;
	private DisplayObject mySpots;
	private DisplayObject myOutline;
	private TapListener myTapListener = new TapListener();
	public EggActor(Egg egg, Landscape landscape) {
		super(landscape, landscape.getYoStage().getTextures().landscapeShareTask.getSpriteTree().buildDobForKey("EasterEggSymbol"));
		myEgg = egg;
		
		name = "egg";
		autodispose = true;
		// Example: at density 2, 160 * 2 * 0.3 = 96 pixels square.
		int size = (int)(160 * DeviceProfile.density * 0.3f);
		autoSizeAndHitArea(size, size);
		egg.onChange.add(onEggChange);
		myColorLayer = getContainer().getChildByName("colorLayer");
		myColorLayer.setColorLight(egg.color);

		mySpots = getContainer().getChildByName("spots");
		mySpots.setVisible(egg.spotsVisible);
		mySpots.setColorLight(egg.spotColor);

		myOutline = getContainer().getChildByName("outline");
		myOutline.setVisible(false);

		setVisible(!egg.isFound() && landscape.getStageModel().haveFun());
		myTapListener.add(this, onTap);
		
		setInteractive(true);
		myLandscape.getStageModel().onChange.add(onStageModelChange);
		
	}

	@Override
	protected void doDispose() {
		myEgg.onChange.remove(onEggChange);
		myTapListener.remove();
		myTapListener = null;
		myLandscape.getStageModel().onChange.remove(onStageModelChange);
		myEgg = null;
		
		super.doDispose();
	}

	@Override
	protected void doAdded() {
		updateLight();
	}
	
	protected void makeTapSound() {
		if (myLandscape == null) return;
		RsSoundPool soundPool = myLandscape.getYoStage().getSoundPool();
		if (soundPool == null) return;
		RsSoundPool.Sound sound = soundPool.requestSound("yolib/bike_bell-01");
		// Maps screen x across the landscape width to the range -1 to 1: x 0 gives -1, the middle
		// gives 0 and the right edge gives 1, with values beyond clamped.
		sound.pan = Math.min(1, Math.max( -1, ((getScreenX() / myLandscape.getWidth()) * 2 - 1)));
		sound.volume = Math.min(1, Math.max(0, 0.4f));
		sound.start();
	}
	
	private final TapListener.Handler onTap = new TapListener.Handler() {
		@Override
		public void handle(RsMotionEvent e) {
			myEgg.setFound(true);
			setVisible(false);
			makeTapSound();
		}
	};
	
	private final EventListener onEggChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			setVisible(!myEgg.isFound() && myLandscape.getStageModel().haveFun());
		}
	};
	
	protected void updateLight() {
		if (myLandscape == null) return;
		float[] ct = requestColorTransform();
		// Fills the requested color transform for this actor's distance, then applies it.
		myLandscape.getStageModel().findColorTransform(ct, distance);
		applyColorTransform();
	}
	private final EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (isDisposed()) return;
			YoStageModelDelta d = (YoStageModelDelta)((DeltaEvent)event).delta;
			// Only full or light deltas change the tint; other changes are ignored.
			if (d.all || d.light) {
 				updateLight();
			}
		}
	};
	
	public void setOutlineVisible(boolean value) {
		myOutline.setVisible(value);
	}

	/**
	 * Vector coordinates are scaled into landscape space, mapped to global space and then into the
	 * container's space; for example, scale 0.5 turns 200,100 into 100,50 in landscape space.
	 */
	public void setLandscapeVectorCoordinates(DisplayObjectContainer container, float vx, float vy) {
		float s = getLandscape().getVectorScale();
		vx = vx * s;
		vy = vy * s;
		Point p = new Point(vx, vy);
		DisplayUtil.localToGlobal(getLandscape(), p, p);
		DisplayUtil.globalToLocal(container, p, p);
		setX(p.x);
		setY(p.y);
	}
}

/*
 * Animates foreground flowers: every non-null child of each group in the content container becomes
 * a VerticalStick, pushed by a wind force from a DynamicWindModel and tinted with the stage colour
 * transform at distance 10. Attaching connects the wind model to the stage model and listens for
 * its changes, and each change pushes a new force to all sticks. Content attach builds the sticks,
 * then runs update and layout, and content detach disposes them. Weather changes recompute force
 * and tint, while light-only changes just retint. Parallax shifts the whole display object by the
 * landscape's projected shift, scaled by the land's scale.
 */
package yo.lib.stage.landscape.parts;

import java.util.ArrayList;
import java.util.List;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.physics.PhysicsUtil;
import rs.lib.physics.VerticalStick;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Stage;

import yo.lib.stage.landscape.LandPart;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.util.DynamicWindModel;

public class FlowerForegroundPart extends SeasonBook {
	/**
	 * Runs on each wind model change: it recomputes the force once, then gives that same value,
	 * through getStickForce, to every stick.
	 */
	private EventListener onWindSpeedChange = new EventListener() {
		public void onEvent(rs.lib.event.Event event) {
			myWindForce = computeWindForce();
			int count = mySticks.size();
			for(int i = 0; i < count; i++) {
				VerticalStick stick = mySticks.get(i);
				stick.setForce(getStickForce());
			}
		}
	};
	/**
	 * Distance passed to findColorTransform, so the flowers are tinted as objects this close to
	 * the viewer.
	 */
	private static final float DISTANCE = 10;
	private float myWindForce = 0;
	/**
	 * Read only by doReflectParallax, so a new value takes effect on the next parallax pass.
	 */
	private float myParallaxDistance = 100;
	private ArrayList<VerticalStick> mySticks = new ArrayList<VerticalStick>();
	private ArrayList<Float> myGroupXs = new ArrayList<Float>();
	private DynamicWindModel myWindModel = new DynamicWindModel();

	public FlowerForegroundPart(String name) {
		super(name);
	}

	protected void doDispose() {
		super.doDispose();
		myWindModel.dispose();
		myWindModel = null;
	}

	protected void doAttach() {
		// The wind model gets the stage model before its play state is set; the listener added
		// here is removed in doDetach, so wind changes reach the sticks only while attached.
		myWindModel.setStageModel(stageModel);
		myWindModel.onChange.add(onWindSpeedChange);
		myWindModel.setPlay(isPlay());
		super.doAttach();
		reflectParallax();
	}

	protected void doDetach() {
		myWindModel.onChange.remove(onWindSpeedChange);
		super.doDetach();
	}
	
	protected void doContentAttach() {
		// Sticks must exist before update and layout run, since both work through mySticks.
		attachSticks();
		update();
		layout();
	}
	
	protected void doContentDetach() {
		detachSticks();
		myGroupXs.clear();
	}

	protected void doStageModelChange(YoStageModelDelta delta) {
		super.doStageModelChange(delta);
		// A full or weather change recomputes wind force and resets paused sticks; a light-only
		// change just retints.
		if (delta.all || delta.weather) {
			update();
		}
		else if(delta.light) {
			updateLight();
		}
	}
	
	@Override
	protected void doReflectParallax() {
		// The land's horizontal scale serves as the content scale, so the projected shift is in
		// scaled units.
		float contentScale =  myLandscape.getLand().getDob().getScaleX();
		Point projectedPoint = getLandscape().projectShiftAtDistance(myParallaxDistance);
		DisplayObject dob = getDob();
		dob.setX(projectedPoint.x * contentScale);
		dob.setY(projectedPoint.y * contentScale);
	}

	protected void doPlay(boolean value) {
		super.doPlay(value);
		int count = mySticks.size();
		for(int i = 0; i < count; i++) {
			VerticalStick stick = mySticks.get(i);
			stick.setPlay(value);
		}
		myWindModel.setPlay(value);		
	}

	protected void doLayout() {
		// Layout can run before the content container exists; then nothing is placed.
		if(getContentContainer() == null) return;
		layoutSticks();
	}

	private void layoutSticks() {
		Landscape landscape = getLandscape();
		LandPart land = landscape.getLand();	
		float landWidth = land.getWidth();
		// Centres the scaled land horizontally: landscape width 800, land width 1000 and scale 0.5
		// give x = 400 - 250 = 150; y puts the container's origin on the landscape's bottom edge.
		getContentContainer().setX(landscape.getWidth()/2f - landWidth * landscape.getContentScale() / 2);
		getContentContainer().setY(landscape.getHeight());
		float scale = landscape.getContentScale();
		getContentContainer().setScaleX(scale);
		getContentContainer().setScaleY(scale);
	}

	private void update() {
		myWindForce = computeWindForce();
		updateSticks();
	}
	
	private void updateSticks() {
		boolean play = isPlay();
		// Shared per-thread buffer from Stage: findColorTransform fills it and each sprite gets it
		// before any other use of the buffer.
		float[] ctv = Stage.getThreadInstance().v;
		stageModel.findColorTransform(ctv, DISTANCE);
		int count = mySticks.size();
		for(int i = 0; i < count; i++) {
			VerticalStick stick = mySticks.get(i);
			stick.setPlay(play);
			// Paused sticks are reset to rest, so they do not hold a swing pose from before.
			if(!play) stick.reset();
			stick.setForce(myWindForce);
			CtvUtil.fill(stick.getSprite(), ctv);
		}
	}

	private void updateLight() {
		float[] ctv = Stage.getThreadInstance().v;
		stageModel.findColorTransform(ctv, DISTANCE);
		int count = mySticks.size();
		for(int i = 0; i < count; i++) {
			VerticalStick stick = mySticks.get(i);
			CtvUtil.fill(stick.getSprite(), ctv);
		}
	}

	private void attachSticks() {
		// Each child of the content container is cast to DisplayObjectContainer; a child of
		// another type would throw a ClassCastException.
		List<DisplayObject> groups = getContentContainer().children;
		int groupCount = groups.size();
		for(int i = 0; i < groupCount; i++) {
			DisplayObjectContainer group = (DisplayObjectContainer)groups.get(i);
			int dobCount = group.children.size();
			for(int j = 0; j < dobCount; j++) {
				DisplayObject dob = group.getChildAt(j);
				// A null child is logged and skipped, so no stick is made for it.
				if(dob == null) {
					D.severe("FlowerForegroundPart.attachSticks()");
					continue;
				}
				VerticalStick stick = createStick(dob);
				mySticks.add(stick);
			}
		}
	}
	
	private VerticalStick createStick(DisplayObject dob) {
		VerticalStick stick = new VerticalStick(dob);
		stick.setName(dob.name);
		// Each stick gets its own random tension in [4, 12), so flowers do not sway in step.
		stick.setTensionK((float)(4+Math.random()*8));
		stick.setSpeedDragFactor(0.9f);
		return stick;
	}

	private void detachSticks() {
		int count = mySticks.size();
		for(int i = 0; i < count; i++) {
			mySticks.get(i).dispose();
		}
		mySticks.clear();
	}

	private float computeWindForce() {
		float speed = myWindModel.getSpeed();
		// A NaN speed from the wind model gives zero force; otherwise speed goes through
		// PhysicsUtil with factor 1.5.
		return Float.isNaN(speed) ? 0 : PhysicsUtil.computeWindForce(speed, 1.5f);
	}
	
	private float getStickForce() {
		return myWindForce;
	}

	@Override
	public void setParallaxDistance(float value) {
		myParallaxDistance = value; 	
	}
}

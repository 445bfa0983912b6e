/*
 * Displays a clock in the landscape: attaching builds a Clock over the part's content container
 * and passes the current play state to it. Later stage model changes either redraw the clock fully
 * or only retint it for light. detach disposes the clock, so attach must come first.
 */
package yo.lib.town.clock;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Stage;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class ClockPart extends LandscapePart {
	private Clock myClock;

	public ClockPart (String name, float distance) {
		super (name);
		myDistance = distance;
	}

	protected void doAttach() {
	    DisplayObjectContainer content = getContentContainer();
	    // The hit area is created only when absent, so reattaching keeps an existing one.
	    if (content.hitArea == null) {
			content.hitArea = DisplayUtil.createFingerHitArea(content);
		}
		
		myClock = new Clock(myLandscape, content);
		
		myClock.setPlay(isPlay());
		
		update();
	}
	
	protected void doDetach () {
		myClock.dispose();
	}
	
	protected void doPlay(boolean flag) {
		myClock.setPlay(flag);
	}
	
	protected void doStageModelChange (YoStageModelDelta delta) {
		// A full refresh or a moment change moves the hands and retints them; a light-only change
		// just retints.
		if (delta.all || delta.momentModelDelta != null){
			update();
		}
		else {
			if (delta.light) {
				updateLight();
			}
		}
	}

	private void update() {
		myClock.update();
		updateLight();
	}

	private void updateLight() {
		boolean darkForHuman = stageModel.light.isDarkForHuman();
		DisplayObjectContainer lc = getContentContainer();
		
		// Stage's per-thread scratch arrays are filled right before use, so the values must be
		// read before another caller refills them.
		float[] ca = Stage.getThreadInstance().v;
		stageModel.findColorTransform(ca, myDistance);
		
		float[] lfca = Stage.getThreadInstance().v1;
		stageModel.findColorTransform(lfca, myDistance, "light");
		
		DisplayObject faceMc = lc.getChildByName("face");
		DisplayObject hourArrowMc = lc.getChildByName("hour_handle");
		DisplayObject minuteArrowMc = lc.getChildByName("minute_handle");
		// When it is dark for a human, the face takes the "light" transform, while the hands
		// always use the plain transform.
		faceMc.setColorTransform(darkForHuman ? lfca : ca);
		hourArrowMc.setColorTransform(ca);
		minuteArrowMc.setColorTransform(ca);
	}

}

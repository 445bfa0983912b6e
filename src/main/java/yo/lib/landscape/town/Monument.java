/*
 * Shows a town monument that hides entirely while New Year garlands show and, on notable date 2,
 * carries an angel child part instead of the "sweeper" figure. update rebuilds visibility and the
 * statue part, then re-tints; light-only changes just re-tint, relying on update having set
 * myStatueMc during attach. The garland listener is added after that first update and removed on
 * detach.
 */
package yo.lib.landscape.town;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RsUtil;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Monument extends LandscapePart {

	public static final float DISTANCE = 270;
	
	private DisplayObject myStatueMc;
	private LandscapePart myStatuePart;
	
	public Monument (String name) {
		super(name);
	}
	
	@Override
	protected void doInit () {

		setDistance(DISTANCE);

	}

	@Override
	protected void doAttach () {

		update();

		stageModel.newYearMonitor.onGarlandsVisibleChange.add(onGarlandsVisibleChange);

	}

	@Override
	protected void doDetach () {

		stageModel.newYearMonitor.onGarlandsVisibleChange.remove(onGarlandsVisibleChange);

	}

	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		if(delta.all || delta.day) {
			update();
		}
		else if(delta.light) {
			updateLight();
		}
	}
	
	private EventListener onGarlandsVisibleChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	/**
	 * Last statue key; null means no statue part. Comparing it first means a part is only created
	 * or disposed when the key changes.
	 */
	private String myStatueId = null;
	
	private void update () {

		DisplayObject dob = getDob();

        if(stageModel.newYearMonitor.toShowGarlands()) {
            dob.setVisible(false);
        }
        else {
            dob.setVisible(true);
        }

        String nextLandscapeName = null;
        if(stageModel.getDay().isNotableDate(2)) {
            nextLandscapeName = "angel";
        }

		if(!RsUtil.equal(myStatueId, nextLandscapeName)) {
            myStatueId = nextLandscapeName;

            LandscapePart part = null;

			if(RsUtil.equal(nextLandscapeName, "angel")) {
				part = new AngelPart("angel");
			}

			if(myStatuePart != part) {
				if(myStatuePart != null) {
					myStatuePart.dispose();
				}
				myStatuePart = part;
				if(part != null) {
					add(part);
				}
			}
		}

		DisplayObject mc = getContentContainer().getChildByName("sweeper");

        boolean visible = true;
        if(stageModel.newYearMonitor.toShowGarlands()) {
			visible = false;
		}
		else
		if(myStatuePart != null) {
            visible = false;
        }

		mc.setVisible(visible);

		// Kept so updateLight can skip tinting the sweeper while it is hidden.
		myStatueMc = mc;

		updateLight();

	}

	private void updateLight () {

		if(myStatueMc.isVisible()) {
			updateLightForPart(myStatueMc);
		}

		updateLightForPart(getContentContainer().getChildByName("base"));

	}

	/**
	 * A container with a "snow" child gets its snow tinted by the "snow" transform and its "body"
	 * by "ground"; anything else is tinted whole with "ground", all at distance 225 rather than
	 * DISTANCE.
	 */
	private void updateLightForPart (DisplayObject part) {
		DisplayObject snow = null;
		if(part instanceof DisplayObjectContainer) {
			snow = ((DisplayObjectContainer)part).getChildByName("snow");
		}
		if(snow != null) {
			float[] ct = snow.requestColorTransform();
			stageModel.findColorTransform(ct, 225, "snow");
			snow.applyColorTransform();
			part = ((DisplayObjectContainer)part).getChildByName("body");
		}

		float[] ct = part.requestColorTransform();
		stageModel.findColorTransform(ct, 225, "ground");
		part.applyColorTransform();
	}
}

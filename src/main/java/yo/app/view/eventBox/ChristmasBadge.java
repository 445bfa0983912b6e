/*
 * Badge with a sprite and a day countdown near Christmas, using December 24, or December 31 for
 * CIS locations. It is recomputed on full moment-model changes and on day changes. The sprite
 * shows while the day delta is between -1 and 7, and the number shows only for 1 to 7. need()
 * reports the last computed visibility.
 */
package yo.app.view.eventBox;

import java.util.Date;

import rs.lib.controls.RsTheme;
import rs.lib.display.RsShadow;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.lib.YoLibrary;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;

/**
 * Shows event related information.<br>
 * Extends {@link EventBadge} 
 */
public class ChristmasBadge extends EventBadge {
	public static boolean DEBUG = false;
	private App myApp;
	private Sprite myHolyImage;
	private TextField myTxt;
	private float myTextHeight;

	public ChristmasBadge(App app) {
		myApp = app;
		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;

		myHolyImage = new Sprite(atlas.createTexture("holy"));
		addChild(myHolyImage);
		
		RsTheme theme = myApp.getView().screen.stage.getUiManager().theme;
		TextField txt = new TextField(theme.getTimeFontStyle());
		txt.setText("?");
		txt.align = 0;
		RsShadow shadow = new RsShadow(0x888888, 0.8f);
		shadow.y = 2;
		shadow.x = 2;
		txt.setShadow(shadow);
		addChild(txt);
		myTxt = txt;
		
		// For example, text height 40 gives 35.6, and an image height of 100 gives scale 35.6 / 80
		// = 0.445, so 80% of the image matches the reduced text height.
		myTextHeight = myTxt.getHeight() * 0.89f;
		float scale = myTextHeight / (myHolyImage.getHeight() * 0.8f);
		myHolyImage.setScaleX(scale);
		myHolyImage.setScaleY(scale);


		// Field initializers run before this constructor body, so the listeners declared below
		// already exist when they are registered here.
		MomentModel momentModel = myApp.getModel().getMomentModel();
		momentModel.onChange.add(onMomentModelChange);
		momentModel.day.onChange.add(onDayChange);
		update();
	}
	
	@Override
	protected void doDispose() {
		MomentModel momentModel = myApp.getModel().getMomentModel();
		momentModel.day.onChange.remove(onDayChange);
		momentModel.onChange.remove(onMomentModelChange);
	}
	
	@Override
	protected void doLayout() {
		myHolyImage.setX(0);
		myHolyImage.setY(0);
		
		// Centres the number on 45% of the image width and raises it by 20% of the image height.
		myTxt.setX(myHolyImage.getWidth()*0.45f - myTxt.getWidth()/2);
		myTxt.setY(-myHolyImage.getHeight()*0.2f);

		setSize(myHolyImage.getWidth(), myHolyImage.getHeight());
	}
	
	private void update() {
		MomentModel momentModel = myApp.getModel().getMomentModel();
		Date now = TimeUtil.createLocalTime(momentModel.moment.getTimeZone());
		if (DEBUG) {
			// In DEBUG mode the moment's own local date replaces the real clock, so dates can be
			// tested by moving the moment.
			now = momentModel.moment.createLocalDate();
		}
		// Takes the year from the device clock; month 11 is December because java.util.Date months
		// are zero-based.
		Date cristmas = new Date();
		cristmas.setMonth(11);
		cristmas.setDate(24);
		if (momentModel.location.getInfo().isCis()) {
			cristmas.setMonth(11);
			cristmas.setDate(31);			
		}
		
		long delta = TimeUtil.getDayDelta(cristmas, now);
		// Examples: a delta of 3 shows the image and "3", a delta of 0 or -1 shows only the image,
		// and a delta of -2 or 8 hides both.
		myIsNeeded = delta >= -1 && delta <= 7 || DEBUG;
		myHolyImage.setVisible(myIsNeeded);
		boolean isCountdownVisible = delta > 0 && delta <= 7 || DEBUG;
		myTxt.setVisible(isCountdownVisible);
		if (isCountdownVisible) {
			myTxt.setText("" + delta);
		}	
		invalidate();
	}
	
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			MomentModelDelta delta = (MomentModelDelta)((DeltaEvent)event).delta;
			// Partial moment deltas are ignored, and date changes arrive through onDayChange
			// instead.
			if (delta.all) update();
		}
	};
	
	
	private EventListener onDayChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	private boolean myIsNeeded = false;
	
	@Override
	public boolean need() {
		return myIsNeeded;
	}
	
	

}

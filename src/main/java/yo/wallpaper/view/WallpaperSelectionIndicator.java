/*
 * Draws a blue plate holding the location name, and the short local date when the moment is not
 * live. It relayouts on each moment-model change, and it asks the screen to relayout when its own
 * size changes.
 */
package yo.wallpaper.view;

import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Quad;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;

/**
 * Tells which location and day the wallpaper shows when a widget picked another one than home
 * live: the location's name, and the week day when it is not now. Hidden otherwise.
 */
public class WallpaperSelectionIndicator extends RsControl {
	private WallpaperScreen myScreen;
	private MomentModel myMomentModel;
	private Quad myPlate = new Quad();
	private TextField myText;
	private float myPadding;

	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			invalidate();
		}
	};

	public WallpaperSelectionIndicator(WallpaperScreen screen) {
		myScreen = screen;
		myMomentModel = screen.getEngine().getModel().getMomentModel();
		// Added here and removed in doDispose. Without the removal, the model would keep this
		// control alive.
		myMomentModel.onChange.add(onMomentModelChange);
		myPadding = 8 * screen.getEngine().getView().getStage().getUiManager().dpiScale;
		myPlate.setColor(0x117EB1);
		myPlate.setAlpha(0.8f);
		addChild(myPlate);
		myText = new TextField(screen.getEngine().getView().getStage().getUiManager().theme.getMediumFontStyle());
		myText.setColor(0xffffff);
		addChild(myText);
	}

	@Override
	protected void doDispose() {
		myMomentModel.onChange.remove(onMomentModelChange);
	}

	@Override
	protected void doLayout() {
		Location location = myMomentModel.location;
		Moment moment = myMomentModel.moment;
		LocationInfo info = location.getInfo();
		// Hidden when the location info is missing or when home is shown live. Any other location,
		// or home at a non-live moment, shows the plate.
		boolean shown = info != null && !(location.isHome() && moment.isLive());
		setVisible(shown);
		if (!shown) return;
		String text = info.getName();
		// For example, a non-live moment gives text in the form "name, short date", in the current
		// locale's language.
		if (!moment.isLive()) text += ", " + TimeUtil.formatDateShort(moment.getLocalTime(), RsLocale.getLocaleLang(RsLocale.getLocale()));
		myText.setText(text);
		myText.setX(myPadding);
		myText.setY(myPadding);
		myPlate.setSize(myText.getWidth() + 2 * myPadding, myText.getHeight() + 2 * myPadding);
		// The plate and control size follow the text, as in the logo box.
		setSizeInternal(myPlate.getWidth(), myPlate.getHeight());
		// The screen centres it by its size.
		if (myWasResized) myScreen.invalidate();
	}
}

/*
 * Maintains the vertically laid-out "info-panel" container, which holds a precipitation-chance
 * view, a weather-state panel and, when needed, a landscape error text. Each child is nested or
 * unnested as its own visibility changes. Every such change goes through invalidate(), which
 * re-lays out the panel and host and recomputes the panel's visibility from its child count and
 * tutorial/TV state. The controller follows the stage's current landscape so its content-error
 * listener moves with landscape swaps, and it shows error text whenever the stage or landscape
 * reports an error. In a MobileFragment, tapping the weather state opens location properties on
 * the main thread.
 */
package yo.app.view.screen;

import com.google.android.gms.analytics.HitBuilders;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;

import yo.app.activity.MobileFragment;
import yo.app.model.AppModel;
import yo.host.Host;
import yo.host.model.options.OptionsGeneral;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.ui.weather.WeatherStatePanel;

public class InfoPanelController {
	public RsControl view;
	private AppScreen myHost;
	private PrecipitationChanceController myPrecipitationChanceController;
	private WeatherStatePanel myWeatherStatePanel;

	public InfoPanelController (AppScreen home) {
		myHost = home;
		AppModel model = home.getApp().getModel();
		float rem = home.stage.getUiManager().dpiScale;

		VerticalLayout layout = new VerticalLayout();
		layout.setHorizontalAlign(5);
		layout.setPaddingLeft(16 * rem);
		layout.setPaddingRight(16 * rem);
		layout.setPaddingTop(8 * rem);
		layout.setPaddingBottom(8 * rem);

		RsFlowContainer container = new RsFlowContainer(layout);
		container.name = "info-panel";

		view = container;

		myPrecipitationChanceController = new PrecipitationChanceController(myHost);
		// The child is nested according to its current visibility;
		// onPrecipitationChanceVisibleChange repeats the same call, so the panel keeps tracking
		// it.
		DisplayUtil.nest(container, myPrecipitationChanceController.getView(), myPrecipitationChanceController.getView().isVisible());
		myPrecipitationChanceController.getView().onVisibleChange.add(onPrecipitationChanceVisibleChange);

		MomentModel momentModel = model.getMomentModel();

		myWeatherStatePanel = new WeatherStatePanel(momentModel);
		myWeatherStatePanel.update();
		// The expired-weather warning is suppressed while screen shooting or video capture is on.
		myWeatherStatePanel.showWeatherExpiredWarning = !D.SCREEN_SHOOTING && !D.VIDEO_CAPTURE;
		myWeatherStatePanel.setHudReadConflict(myHost.getHudReadConflict());
		// The panel is editable and the action listener is attached only for a MobileFragment; the
		// cast in onWeatherStateAction relies on this.
		boolean isControlAction = myHost.getApp().getFragment() instanceof MobileFragment;
		myWeatherStatePanel.setEditable(isControlAction);
		if (isControlAction) {
			myWeatherStatePanel.onAction.add(onWeatherStateAction);
		}
		myWeatherStatePanel.onVisibleChange.add(onWeatherStatePanelVisibleChange);
		myWeatherStatePanel.onResize.add(onWeatherStatePanelResizeChange);
		DisplayUtil.nest(container, myWeatherStatePanel, myWeatherStatePanel.isVisible());

		YoStage stage = myHost.yostage;
		stage.onLandscapeChange.add(onLandscapeChange);
		// The landscape is stored so onLandscapeChange can move the error listener from the old
		// landscape to the new one.
		myTrackedLandscape = stage.getLandscape();
		myTrackedLandscape.onContentErrorChange.add(onLandscapeContentErrorChange);

		myHost.getTopHud().getSwipeController().onScrollX.add(onTopHudSwipeScroll);

		// Error text is settled before the visibility check, because an added error text counts as
		// a child.
		updateLandscapeErrorTxt();
		validateVisibility();
	}

	/**
	 * Unhooks every listener added in the constructor, then disposes and nulls both
	 * sub-controllers; their listeners are removed first, while the fields are still set.
	 */
	public void dispose () {
		myHost.yostage.onLandscapeChange.remove(onLandscapeChange);
		if (myTrackedLandscape != null) {
			myTrackedLandscape.onContentErrorChange.remove(onLandscapeContentErrorChange);
			myTrackedLandscape = null;
		}
		myPrecipitationChanceController.getView().onVisibleChange.remove(onPrecipitationChanceVisibleChange);
		myPrecipitationChanceController.dispose();
		myPrecipitationChanceController = null;
		myWeatherStatePanel.onVisibleChange.remove(onWeatherStatePanelVisibleChange);
		myWeatherStatePanel.onResize.remove(onWeatherStatePanelResizeChange);
		myWeatherStatePanel.dispose();
		myWeatherStatePanel = null;
		myHost.getTopHud().getSwipeController().onScrollX.remove(onTopHudSwipeScroll);
	}

	private EventListener onWeatherStateAction = new EventListener() {
		@Override
		public void onEvent (Event e) {
			Location location = myHost.getApp().getModel().getLocation();
			// The action is taken for any non-geolocation location, or for a geolocation whose
			// info already has a location id; the tracking hit and the fragment call are queued
			// onto the main thread.
			if (!location.isGeoLocation() || location.getGeoLocationInfo().getLocationId() != null) {
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					@Override public void run () {
						Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("locationProperties").setLabel("tap weather state").build());
						((MobileFragment)myHost.getApp().getFragment()).openLocationProperties();
					}
				});
			}
		}
	};

	private EventListener onPrecipitationChanceVisibleChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			DisplayUtil.nest(view, myPrecipitationChanceController.getView(), myPrecipitationChanceController.getView().isVisible());
			InfoPanelController.this.invalidate();
		}
	};

	private EventListener onWeatherStatePanelVisibleChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			DisplayUtil.nest(view, myWeatherStatePanel, myWeatherStatePanel.isVisible());
			InfoPanelController.this.invalidate();
		}
	};

	private EventListener onWeatherStatePanelResizeChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			InfoPanelController.this.invalidate();
		}
	};

	private EventListener onTopHudSwipeScroll = new EventListener() {
		@Override
		public void onEvent (Event e) {
			// A horizontal swipe on the top HUD cancels the weather panel's pending press, so a
			// swipe is not taken as a tap.
			myWeatherStatePanel.cancelPress();
		}
	};

	private TextField myLandscapeErrorTxt;

	private EventListener onLandscapeChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			Landscape landscape = myHost.yostage.getLandscape();
			// Landscapes are compared by identity; the error listener is moved only when the stage
			// now holds a different object.
			if (myTrackedLandscape != landscape) {
				myTrackedLandscape.onContentErrorChange.remove(onLandscapeContentErrorChange);
				myTrackedLandscape = landscape;
				myTrackedLandscape.onContentErrorChange.add(onLandscapeContentErrorChange);
			}
			updateLandscapeErrorTxt();
		}
	};

	private Landscape myTrackedLandscape;

	private EventListener onLandscapeContentErrorChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			updateLandscapeErrorTxt();
		}
	};

	private void updateLandscapeErrorTxt () {
		YoStage stage = myHost.yostage;
		// A stage-level landscape error takes precedence; the landscape's own content error is
		// checked only when the stage reports none.
		Exception error = stage.getLandscapeError();
		if (error == null) {
			error = stage.getLandscape().getContentError();
		}
		boolean show = error != null;

		boolean alreadyShown = myLandscapeErrorTxt != null && myLandscapeErrorTxt.parent != null;

		// This returns early when the shown state already matches, so an error that is already
		// showing keeps its first message even if a different error replaces it.
		if (alreadyShown == show) return;

		RsControl container = view;

		if (show) {
			TextField txt = myLandscapeErrorTxt;
			// The text field is created once and later re-added after removal, rather than rebuilt
			// each time.
			if (txt == null) {
				txt = new TextField(myHost.stage.getUiManager().theme.getMediumFontStyle());
				myLandscapeErrorTxt = txt;
				container.addChild(txt);
			} else if (txt.parent == null) {
				container.addChild(txt);
			}
			txt.setMaxWidth(DeviceProfile.getDisplayWidth());
			D.severe(error.getMessage());
			// The message is logged and then shown localized, prefixed with the localized word
			// "Landscape".
			txt.setText(RsLocale.get("Landscape") + ": " + RsLocale.get(error.getMessage()));
		} else {
			TextField txt = myLandscapeErrorTxt;
			if (txt != null) {
				container.removeChild(txt);
			}
		}
		invalidate();
	}

	private void validateVisibility () {
		RsControl container = view;
		// The panel is visible only when it has at least one child and the device is a TV or the
		// tutorial is complete; an empty container stays hidden even on TV.
		boolean value = container.children.size() != 0 && (DeviceProfile.isTv || OptionsGeneral.isTutorialComplete());
		container.setVisible(value);
	}

	/**
	 * Every structural or size change routes here, so layout and panel visibility are recomputed
	 * together.
	 */
	private void invalidate () {
		view.invalidate();
		myHost.invalidate();
		validateVisibility();
	}
}

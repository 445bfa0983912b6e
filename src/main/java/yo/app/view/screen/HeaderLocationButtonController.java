/*
 * Builds and runs the header's location button: a horizontal flow container holding a geo-location
 * arrow, a text label and, for app role 1 only, a search icon, all wrapped in a LocationButton.
 * Three listeners drive it: location-manager changes queue update(), the button's own motion
 * events feed a press/release sequence, and UI scheme changes recolour it. update() reads the
 * selected location, sets the label and arrow visibility, recolours, then invalidates the
 * container, button and header. A release over the button calls action(), which first leaves the
 * initial-search highlight state if it was entered and then dispatches onAction. dispose() removes
 * the three listeners added in the constructor.
 */
package yo.app.view.screen;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.UiManager;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.app.App;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class HeaderLocationButtonController {
	private LocationButton myView;
	private Sprite myGeoLocationIcon;
	private RsFlowContainer myContainer;
	private App myApp;
	private TextField myTxt;
	private Header myHeader;
	private Sprite mySearchIcon;

	public HeaderLocationButtonController (App app, Header header) {
		UiManager uiManager = app.getView().getStage().getUiManager();
		// rem is the DPI scale and multiplies every size below; for example, a gap of 16 at scale
		// 2 becomes 32.
		float rem = uiManager.dpiScale;

		myApp = app;
		myHeader = header;
		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;

		HorizontalLayout layout = new HorizontalLayout();
		layout.supportsRtl = true;
		layout.setVerticalAlign(2);
		layout.setGap(16 * rem);

		layout.setPaddingRight(0 * rem);
		layout.setPaddingLeft(0);

		myContainer = new RsFlowContainer(layout);

		myView = new LocationButton(myContainer);
		myView.name = "location-button";
		// The button must be interactive for onMotionSignal to act; the motion listener returns
		// early while it is not.
		myView.setInteractive(true);
		myView.touchTransparent = true;
		myView.supportsRtl = true;

		// This overwrites the zero left padding set earlier: 104 scaled units on tablets,
		// otherwise 72, truncated to int (72 at scale 1.5 gives 108).
		// LocationButton.getPaddingLeft reads this value back.
		layout.setPaddingLeft(DeviceProfile.isTablet ? (int)(104 * rem) : (int)(72 * rem));

		myGeoLocationIcon = new Sprite(atlas.createTexture("geo-location-arrow"));
		myView.geoLocationIcon = myGeoLocationIcon;

		myContainer.addChild(myGeoLocationIcon);

		myTxt = new TextField(myHeader.fontStyle);
		myTxt.setText("?");
		myView.txt = myTxt;
		myContainer.addChild(myTxt);

		// When the role is not 1, mySearchIcon stays null, which is why updateColor checks it
		// before use.
		if (myApp.getRole() == 1) {
			mySearchIcon = new Sprite(atlas.createTexture("search"));
			myContainer.addChild(mySearchIcon);
			myView.searchIcon = mySearchIcon;
		}

		Host.geti().getModel().getLocationManager().onChange.add(onLocationManagerChange);
		// This first refresh runs synchronously and replaces the "?" placeholder; it throws if the
		// selected location has no info.
		update();
		myView.onMotion.add(onMotionSignal);

		uiManager.onSchemeChange.add(onSchemeChange);
	}

	public void dispose () {
		Host.geti().getModel().getLocationManager().onChange.remove(onLocationManagerChange);
		myView.onMotion.remove(onMotionSignal);
		myApp.getView().getStage().getUiManager().onSchemeChange.remove(onSchemeChange);
	}

	private EventListener onMotionSignal = new EventListener() {
		public void onEvent (Event e) {
			RsMotionEvent event = (RsMotionEvent)e;
			if (!myView.isInteractive()) return;
			if (event.isDown()) {
				onTouchBegan(event);
			} else if (event.isMove()) {
				onTouchMove(event);
			} else if (event.isUp()) {
				onTouchEnd(event);
			}
		}
	};

	private EventListener onSchemeChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			updateColor();
		}
	};

	public Signal onAction = new Signal();

	private EventListener onLocationManagerChange = new EventListener() {
		public void onEvent (Event e) {
			// The refresh is queued onto the header's thread controller instead of running inside
			// the listener, so update() and its display changes run there.
			myHeader.getThreadController().queueEvent(new Runnable() {
				@Override
				public void run () {
					update();
				}
			});
		}
	};

	private void onTouchBegan (RsMotionEvent event) {
		myView.setPressed(true);
	}

	private void onTouchMove (RsMotionEvent event) {
		// While dragging, the pressed look follows whether the pointer is still over the button.
		myView.setPressed(myView.isHit());
	}

	private void onTouchEnd (RsMotionEvent event) {
		myView.setPressed(false);
		// Releasing always clears the pressed look, but the action fires only when the release
		// lands on the button.
		if (!myView.isHit()) return;

		action();
	}

	@TargetApi(23) private void update () {
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		String id = locationManager.getSelectedId();
		// The selected id may be the home alias, so it is resolved to a concrete id before lookup;
		// the missing-info exception includes the current options dump.
		String rid = locationManager.resolveId(id);
		LocationInfo info = LocationInfoCollection.geti().get(rid);
		if (info == null) throw new RuntimeException("info missing for locationId=" + rid + ", options...\n" + Options.getRead().toString());
		boolean isLocationPermissionGranted;
		// Below API 23 there are no runtime permissions, so the permission is treated as granted.
		if (Build.VERSION.SDK_INT >= 23) {
			isLocationPermissionGranted = myApp.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		} else {
			isLocationPermissionGranted = true;
		}

		boolean isHome = Location.ID_HOME.equals(id);
		// The arrow shows only when the selected id is literally the home id, geolocation is
		// enabled in both the app and Android, and fine-location permission is granted.
		myGeoLocationIcon.setVisible(isHome && locationManager.isGeoLocationEnabled() && locationManager.isAndroidGeoLocationEnabled() && isLocationPermissionGranted);
		String name = info.getName();
		// With no home location set, the label shows a localized search prompt instead of the
		// location name.
		if (locationManager.getHomeId() == null) name = RsLocale.get("Tap to search for a location");
		myTxt.setText(name);

		updateColor();

		myContainer.invalidate();
		myView.invalidate();
		myHeader.invalidate();
	}

	private void updateColor () {
		UiManager uiManager = myApp.getView().getStage().getUiManager();
		float alpha = uiManager.getSchemeFloat("alpha");
		int color = uiManager.getSchemeInt("color");
		myTxt.setColor(color);
		myTxt.setAlpha(alpha);
		myGeoLocationIcon.setColor(0xffffff);
		// Icons are forced to white at 70% of the scheme alpha; a scheme alpha of 1.0 gives 0.7.
		myGeoLocationIcon.setAlpha(alpha * 0.7f);
		if (mySearchIcon != null) {
			mySearchIcon.setColor(0xffffff);
			mySearchIcon.setAlpha(alpha * 0.7f);
		}
	}

	private boolean myInitialLocationSearchState = false;

	/**
	 * Logs an analytics event, sets the flag that action() checks, and starts the highlight on the
	 * default skin, which must be an AlphaSkin for the cast to succeed.
	 */
	public void enterInitialLocationSearchState () {
		Bundle bundle = new Bundle();
		Host.geti().firebaseAnalytics.logEvent("enter_initial_search", bundle);

		myInitialLocationSearchState = true;
		((AlphaSkin)myView.getDefaultSkin()).startHighlight();
		update();
	}

	private void exitInitialLocationSearchState () {
		Bundle bundle = new Bundle();
		Host.geti().firebaseAnalytics.logEvent("exit_initial_search", bundle);

		// The exit event is logged before this check, so it is recorded even when the state was
		// not active; in that case the highlight is left untouched.
		if (!myInitialLocationSearchState) {
			D.severe("Not in highlight state");
			return;
		}

		myInitialLocationSearchState = false;
		((AlphaSkin)myView.getDefaultSkin()).stopHighlight();
		update();
	}

	private void action () {
		// The highlight state is cleared before listeners hear onAction, so they see the button in
		// its normal state.
		if (myInitialLocationSearchState) exitInitialLocationSearchState();
		onAction.dispatch(null);
	}

	public LocationButton getView () {
		return myView;
	}
}

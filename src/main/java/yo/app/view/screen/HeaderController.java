/*
 * Builds the Header lazily, with a location button as its title, and sets up its landscape and
 * overflow buttons: sizes, padding, atlas icons and action listeners. Button actions are queued on
 * the main thread controller, where they cast the app fragment to MobileFragment and open the
 * landscape organizer or the overflow menu. dispose releases only the location button controller.
 */
package yo.app.view.screen;

import com.google.android.gms.analytics.HitBuilders;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.app.App;
import yo.app.activity.MobileFragment;
import yo.host.Host;
import yo.host.model.options.OptionsGeneral;
import yo.lib.YoLibrary;

public class HeaderController {
	private Header myView;
	private App myApp;
	private HeaderLocationButtonController myLocationButtonController;

	public HeaderController(App app) {
		myApp = app;
	}

	public Header createView() {
		Header view = new Header();
		view.init();
		view.fontStyle = myApp.getView().screen.stage.getUiManager().theme.getMediumFontStyle();
		myView = view;

		myLocationButtonController = new HeaderLocationButtonController(myApp, view);
		view.setTitle(myLocationButtonController.getView());

		float density = myApp.getView().screen.stage.getUiManager().dpiScale;

		TextureAtlas uiAtlas = YoLibrary.getThreadInstance().uiAtlas;

		// Example: dpiScale 2 gives 200 wide buttons, or 280 on tablets.
		int buttonWidth = (int)(100 * density);
		if (DeviceProfile.isTablet) {
			buttonWidth = (int)(140 * density);
		}
		float margin = 28 * density;

		RsButton b = view.landscapeButton;
		// Both header buttons are hidden when the app role is 2; they are still configured and
		// wired.
		if (myApp.getRole() == 2) b.setVisible(false);
		b.setPaddingLeft(margin);
		b.setPaddingRight(margin);
		b.setWidth(buttonWidth);
		b.setDefaultIcon(new Sprite(uiAtlas.createTexture("landscape")));
		b.setAlphaSchemeId("alpha");
		b.touchTransparent = true;
		b.onAction.add(onLandscapeButtonAction);

		b = view.overflowButton;
		if (myApp.getRole() == 2) b.setVisible(false);
		b.setPaddingLeft(margin);
		b.setPaddingRight(margin);
		b.setWidth(buttonWidth);
		b.setDefaultIcon(new Sprite(uiAtlas.createTexture("ic_more_vert_white_24dp")));
		b.setAlphaSchemeId("alpha");
		b.touchTransparent = true;
		b.onAction.add(onOverflowButtonAction);

		return view;
	}

	public void dispose() {
		// The header view itself is not disposed here.
		if (myLocationButtonController != null) {
			myLocationButtonController.dispose();
		}
	}

	public HeaderLocationButtonController getLocationButtonController() {
		return myLocationButtonController;
	}

	public Header getView() {
		return myView;
	}

	public Header requestView() {
		if (myView == null) {
			myView = createView();
		}
		return myView;
	}

	private EventListener onLandscapeButtonAction = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// The landscape id is read on the current thread at tap time, and the queued runnable
			// uses that value.
			final String landscapeId = myApp.getModel().getLocation().getInfo().getLandscape();
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					// The queued work reports an analytics event, records that the button was
					// tapped, then opens the organizer for that landscape.
					Host.geti().getTracker().send(new HitBuilders.EventBuilder()
									.setCategory("Action")
									.setAction("landscape")
									.setLabel("button")
									.build()
					);
					OptionsGeneral.setLandscapeButtonTapped();

					MobileFragment fragment = (MobileFragment)myApp.getFragment();
					fragment.openLandscapeOrganizer(landscapeId);
				}
			});
		}
	};

	private EventListener onOverflowButtonAction = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Opening the overflow menu is queued on the main thread like the landscape action.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					MobileFragment fragment = (MobileFragment)myApp.getFragment();
					fragment.getOverflowMenuController().open();
				}
			});
		}
	};
}

/*
 * Holds the GL surface view and the top-level screen. After preload it creates a TV, phone or
 * tablet screen, checked in that order, and inserts it beneath all other stage children.
 */
package yo.app.view;

import rs.lib.DeviceProfile;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.view.phone.AppPhoneScreen;
import yo.app.view.screen.AppScreen;
import yo.app.view.tablet.AppTabletScreen;
import yo.lib.ui.screen.wait.WaitScreen;
import yo.tv.TvScreen;

public class AppView {
	private App myApp;
	public AppGLSurfaceView glView;
	public AppScreen screen;
	public WaitScreen waitScreen;
	
	public AppView(App app) {
		myApp = app;
	}

	public void dispose() {
		if (screen != null) {
			screen.dispose();
			screen = null;
		}
		// glView must be set by this point, because it is disposed without a null check.
		glView.dispose();
		glView = null;
	}

	public void afterPreload() {
		AppScreen screen;
		if (DeviceProfile.isTv) {
			screen = new TvScreen(myApp);
		} else if (DeviceProfile.isPhone) {
			screen = new AppPhoneScreen(myApp);
		} else {
			screen = new AppTabletScreen(myApp);
		}
		this.screen = screen;
		Stage s = getStage();
		s.addChildAt(screen, 0);
	}

	public PixiRenderer getRenderer() {
		return glView.renderer;
	}
	
	public Stage getStage () {
		// Returns null until the surface view has a renderer.
		return glView.renderer == null ? null : glView.renderer.stage;
	}
	
}

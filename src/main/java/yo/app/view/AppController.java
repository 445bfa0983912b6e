/*
 * Coordinates the app's view-level controllers: UI scheme, ad banner and interstitial, tutorial
 * overlays and the wait screen. afterPreload wires up the stage once the view has built its
 * screen, then sizes the screen immediately and again on each stage resize. dispose tears all of
 * this down. Tutorial controllers are created lazily by the request methods and cached until
 * dispose. Sleep requests are forwarded to the stage controller, and only the GL thread may make
 * them.
 */
package yo.app.view;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.activity.guide.TutorialHudSwipeController;
import yo.app.activity.guide.TutorialInspectorTouchController;
import yo.app.activity.guide.TutorialTimeSwipeController;
import yo.app.view.ads.BannerController;
import yo.app.view.ads.InterstitialController;
import yo.app.view.screen.AppScreen;
import yo.host.view.WaitScreenController;

public class AppController {
	private App myApp;
	private UiSchemeController myUiSchemeController;
	private BannerController myBannerController;
	private InterstitialController myInterstitialController;
	private boolean myIsDisposing;
	private WaitScreenController myWaitScreenController;
	private Stage myStage;
	private TutorialInspectorTouchController myTutorialInspectorController;
	private TutorialHudSwipeController myTutorialHudSwipeController;
	private TutorialTimeSwipeController myTutorialTimeSwipeController;
	
	public AppController(App app) {
		myApp = app;
	}

	/**
	 * The resize listener, tutorial controllers and wait screen are released only when myStage is
	 * set, which happens in afterPreload; the other controllers are released whenever they exist.
	 */
	public void dispose() {
		
		myIsDisposing = true;
		
		if (myUiSchemeController != null) {
			myUiSchemeController.dispose();
		}
		
		if (myBannerController != null) {
			myBannerController.dispose();
			myBannerController = null;
		}
		
		if (myInterstitialController != null) {
			myInterstitialController.dispose();
			myInterstitialController = null;
		}
		
		if (myStage != null) {
			// Removes the same listener instance that afterPreload added, so stage resizes stop
			// calling layout after dispose.
			myStage.onResize.remove(onStageResize);
			
			if (myTutorialInspectorController != null) {
				myTutorialInspectorController.dispose();
				myTutorialInspectorController = null;
			}
			
			if (myTutorialHudSwipeController != null) {
				myTutorialHudSwipeController.dispose();
				myTutorialHudSwipeController = null;
			}
			
			if (myTutorialTimeSwipeController != null) {
				myTutorialTimeSwipeController.dispose();
				myTutorialTimeSwipeController = null;
			}
			
			if (myWaitScreenController != null) {
				myWaitScreenController.dispose();
				myWaitScreenController = null;
			}
		}
		
	}
	
	public void startInterstitialController() {
		myInterstitialController = new InterstitialController(myApp);
		myInterstitialController.start();
	}
	
	/**
	 * Call this before afterPreload if the banner is to receive glAfterPreload there, because
	 * afterPreload skips a null banner.
	 */
	public void startBannerController() {
		myBannerController = new BannerController(myApp);
		myBannerController.start();
	}
	
	/**
	 * AppView.afterPreload must have run first, because this method reads view.screen, which that
	 * method sets.
	 */
	public void afterPreload() {
		AppView view = myApp.getView();
		myStage = view.getStage();
		AppScreen screen = view.screen;
		
		myUiSchemeController = new UiSchemeController(myStage, screen.yostage.getStageModel());
		myUiSchemeController.start();
		
		// Banner setup is skipped for role 3 or when the app has no banner container.
		if (myApp.getRole() != 3 && myApp.getBannerContainer() != null) {
			if (myBannerController != null) myBannerController.glAfterPreload();
		}
		
		screen.afterPreload();
		// The screen is sized once before the listener is subscribed, so the first layout does not
		// wait for a resize event.
		layout();
		myStage.onResize.add(onStageResize);
		
	}
	
	private EventListener onStageResize = new EventListener() {
		public void onEvent(Event e) {
			layout();
		}
	};

	
	/**
	 * Fits the screen to the stage's full width and height; it runs from afterPreload and from
	 * every resize event.
	 */
	private void layout() {
		AppView view = myApp.getView();
		Stage stage = view.getStage();
		view.screen.setSize(stage.getWidth(), stage.getHeight());
	}
	
	public Runnable onSingleStageDetach = new Runnable() {
		public void run() {
		}
	};

	public void requestSleep() {
		// Any thread other than the GL thread throws here.
		if (Thread.currentThread() != myApp.glThreadController.getThread()) {
			throw new RuntimeException("not GL thread");
		}
		// A missing view is logged and ignored rather than thrown.
		if (myApp.getView() == null) {
			D.severe("AppViewController.requestSleep(), getView() is null");
			return;
		}
		myApp.getYoStageController().requestSleep();
	}

	/**
	 * Same GL-thread rule as requestSleep, but without the null-view check.
	 */
	public void releaseSleep() {
		if (Thread.currentThread() != myApp.glThreadController.getThread()) {
			throw new RuntimeException("not GL thread");
		}
		myApp.getYoStageController().releaseSleep();
	}

	public void setWaitScreenController(WaitScreenController value) {
		myWaitScreenController = value;
	}
	
	public WaitScreenController getWaitScreenController () {
		return myWaitScreenController;
	}

	public BannerController getBannerController() {
		return myBannerController;
	}

	public InterstitialController getInterstitialController() {
		return myInterstitialController;
	}

	/**
	 * Creates the controller on the first request and returns that same instance afterwards, until
	 * dispose clears it.
	 */
	public TutorialInspectorTouchController requestTutorialInspectorController() {
		if (myTutorialInspectorController == null) {
			myTutorialInspectorController = new TutorialInspectorTouchController(myApp);
		}
		return myTutorialInspectorController;
	}
	
	public TutorialHudSwipeController requestTutorialHudSwipeController() {
		if (myTutorialHudSwipeController == null) {
			myTutorialHudSwipeController = new TutorialHudSwipeController(myApp);
		}
		return myTutorialHudSwipeController;
	}
	
	public TutorialTimeSwipeController requestTutorialTimeSwipeController() {
		if (myTutorialTimeSwipeController == null) {
			myTutorialTimeSwipeController = new TutorialTimeSwipeController(myApp);
		}
		return myTutorialTimeSwipeController;
	}
	
	public Stage getStage() {
		return myStage;
	}

}

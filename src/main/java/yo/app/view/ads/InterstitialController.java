/*
 * Decides when an interstitial ad may appear and hands loading and showing to a network
 * controller, either AdInCube or AdMob, chosen from remote config. start() hooks app start/stop
 * and native UI signals, plus the network controller's ready and closed events, and each of these
 * re-runs update(). update() shows nothing unless requestShow() has left a pending request. A
 * request that passes every gating check is consumed, and is then either skipped by the countdown,
 * blocked by the running wait timer, or shown. start() must run before update() or dispose(),
 * which both dereference the network controller.
 */
package yo.app.view.ads;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

import yo.app.App;
import yo.host.Host;
import yo.host.RemoteConfigController;
import yo.host.model.LicenseManager;
import yo.host.model.options.OptionsGeneral;

public class InterstitialController {
	private static final int FIRST_SKIP_COUNT = 1;
	private static final int NEXT_SKIP_COUNT = 4;
	private static final boolean DEBUG = false;
	private static final long WAIT_DELAY = 5 * 60 * 1000; // wait for 5 min to show ad again


	private App myApp;
	private AdNetworkInterstitialController myNetworkInterstitialController;

	private EventListener onRemoteConfigChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Before start() and after dispose() there is no network controller, so config changes
			// are ignored.
			if (myNetworkInterstitialController == null) {
				return;
			}
			
			// The choice is read here the same way as in start(). The network controller is replaced only when
			// that flag flips, and the old one is unhooked before dispose so its events no longer
			// reach update().
			RemoteConfigController c = Host.geti().getRemoteConfigController();
			boolean isAdInCube = c.isAdInCubeEnabled() && c.isAdInCubeInterstitialEnabled(); 
			if (myIsAdInCube != isAdInCube) {
				myIsAdInCube = isAdInCube;
				myNetworkInterstitialController.onReadyChange.remove(onAdReadyChange);
				myNetworkInterstitialController.onClosed.remove(onAdClosed);
				myNetworkInterstitialController.dispose();
				
				myNetworkInterstitialController = isAdInCube ? new AdInCubeInterstitialController(InterstitialController.this) : new AdmobInterstitialController(InterstitialController.this);
				myNetworkInterstitialController.onReadyChange.add(onAdReadyChange);
				myNetworkInterstitialController.onClosed.add(onAdClosed);
				// The new controller starts loading at once, and its ready change reaches update()
				// through onAdReadyChange.
				myNetworkInterstitialController.load();
			}
			
		}
	};

	/**
	 * Start/stop and native UI state are gating inputs of update(), so each of these signals just
	 * re-evaluates it.
	 */
	private EventListener onStop = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	private EventListener onStart = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	private EventListener onNativeUiOpen = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	private EventListener onNativeUiClose = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	private EventListener onAdReadyChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	
	/**
	 * Only clears the visible flag and does not call update(), so a pending request waits for the
	 * next signal.
	 */
	private EventListener onAdClosed = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myIsVisible = false;
		}
	};
	
	private EventListener tickWait = new EventListener() {
		@Override
		public void onEvent(Event event) {
			
		}
	};
	private Timer myWaitTimer;
	private boolean myIsAdInCube= false;
	/**
	 * Queued requestShow() runnables can run after dispose(), and they check this flag to return
	 * early.
	 */
	private boolean myIsDisposing = false;
	/**
	 * Set only by requestShow() and cleared once a request passes all gating checks.
	 */
	private boolean myShowRequested = false;
	/**
	 * Counts qualifying requests to swallow before the next show. The first qualifying request is
	 * skipped, the second shows, and after each show four more are skipped before the fifth can
	 * show.
	 */
	private int mySkipCountdown = FIRST_SKIP_COUNT;
	private boolean myIsVisible = false;
	
	
	public InterstitialController(App app) {
		myApp = app;
		// Measures the WAIT_DELAY pause after a show, and update() refuses to show while it is
		// running.
		myWaitTimer = new Timer(WAIT_DELAY, 1);
		myWaitTimer.onTick.add(tickWait);
	}
	
	public void start() {
		myApp.onStartSignal.add(onStart);
		myApp.onStopSignal.add(onStop);
		myApp.onNativeUiOpen.add(onNativeUiOpen);
		myApp.onNativeUiClose.add(onNativeUiClose);
		
		RemoteConfigController c = Host.geti().getRemoteConfigController();
		// AdInCube is used only when both remote flags are on, otherwise AdMob is used.
		myIsAdInCube = c.isAdInCubeEnabled() && c.isAdInCubeInterstitialEnabled();
		c.onChange.add(onRemoteConfigChange);
		myNetworkInterstitialController = myIsAdInCube ? new AdInCubeInterstitialController(this) : new AdmobInterstitialController(this);
		myNetworkInterstitialController.onReadyChange.add(onAdReadyChange);
		myNetworkInterstitialController.onClosed.add(onAdClosed);
		myNetworkInterstitialController.load();
	}
	
	public void dispose() {
		// Set first so requestShow() runnables still queued on the main thread do nothing.
		myIsDisposing = true;
		myWaitTimer.onTick.remove(tickWait);
		Host.geti().getRemoteConfigController().onChange.remove(onRemoteConfigChange);
		myNetworkInterstitialController.onReadyChange.remove(onAdReadyChange);
		myNetworkInterstitialController.onClosed.remove(onAdClosed); 
		myNetworkInterstitialController.dispose();
		myNetworkInterstitialController = null;
		myApp.onStartSignal.remove(onStart);
		myApp.onStopSignal.remove(onStop);
		myApp.onNativeUiOpen.remove(onNativeUiOpen);
		myApp.onNativeUiClose.remove(onNativeUiClose);
		myApp = null;
	}

	public void update() {
		boolean doShow;
		LicenseManager licenseManager = Host.geti().getModel().getLicenseManager();
		// Needs a pending request, no ad already visible, a loaded ad, a free non-trial license
		// without the no-ads purchase, a running app with no native UI open, and a finished
		// tutorial (or a TV device).
		doShow = myShowRequested && !myIsVisible && myNetworkInterstitialController.isReady() && licenseManager.isFree() && !licenseManager.isTrial() && !myApp.isStopped() && !licenseManager.isNoAdsPurchased() && (OptionsGeneral.isTutorialComplete() || DeviceProfile.isTv) && !myApp.isNativeUiOpen();
		// Requires a launch count of 3 or more.
		doShow = doShow && OptionsGeneral.getLaunchCount() > 2;
		if (doShow) {
			// The request is consumed here even if the countdown or the timer then blocks the
			// show.
			myShowRequested = false;
		}
		// For example, with the countdown at 1, this request drops it to 0 and shows nothing, so
		// the next qualifying request may show.
		if (doShow && mySkipCountdown > 0) {
			mySkipCountdown--;
			doShow = false;
		}
		if (!myWaitTimer.isRunning() && doShow) {
			mySkipCountdown = NEXT_SKIP_COUNT;
			// Stopping before starting makes the pause count from this show.
			myWaitTimer.stop();
			myWaitTimer.start();
			show();
		}
	}
	
	public void requestShow() {
		// May be called from any thread, and the flags and update() are touched only on the main
		// thread.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (myIsDisposing) return;
				myShowRequested = true;
				update();
			}
		});
	}
	
	public void show() {
		// Marked visible before delegating, so update() will not show again until onClosed clears
		// it.
		myIsVisible = true;
		myNetworkInterstitialController.show();
	}

	public App getApp() {
		return myApp;
	}

	public boolean getVisible() {
		return myIsVisible;
	}
}

/*
 * Decides whether a banner ad is shown and delegates the network work to an AdInCube or Admob
 * controller, chosen from remote config. start() must run on the main thread. It registers the
 * screen broadcast receiver and the app, location and remote config listeners, creates the network
 * controller and runs update(). update() is the single decision point, and it throws on any other
 * thread. It sizes and shows or hides the container. It then requests, releases or reloads the
 * banner so that myIsBannerRequested matches the licence and location state. Network controllers
 * read the container, orientation and app back through the getters.
 */
package yo.app.view.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;

import yo.app.App;
import yo.host.Host;
import yo.host.model.LicenseManager;
import yo.lib.model.location.LocationManager;

/**
 * Controls Banner Ad
 *
 */
public class BannerController {
	/**
	 * When true, update() logs the requested state it decides on.
	 */
	private static boolean TRACE = false;
	
	/**
	 * When true, isAdInCubeEnabled() returns false whatever remote config says, so Admob is always
	 * used.
	 */
	private static boolean FORCE_ADMOB = false;
	/**
	 * When true, update() treats a screen that is off or an app that is stopped as not requested,
	 * which releases the banner.
	 */
	private static boolean DESTROY_BANNER_OFFSCREEN = false;

	/**
	 * Container height in pixels last applied. It stays 0 until the first requested update, so
	 * that first update always counts as a size change.
	 */
	private int myHeight;
	private boolean myIsStarted;
	private App myApp;
	private TextView myRemoveTextView;
	private ViewGroup myContainer;
	/**
	 * Starts at 1, which is portrait, and is read again in start() and in each update().
	 */
	private int myOrientation = 1;
	private boolean myIsScreenOn = true;
	private boolean myIsGlStarted;
	/**
	 * True while the network controller holds a banner. requestBanner and releaseBanner throw if
	 * they are called in the wrong state.
	 */
	private boolean myIsBannerRequested = false;
	private AdNetworkBannerController myNetworkBannerController;
	private boolean myIsAdInCube = false;
	private boolean myIsDisposing = false;
	/**
	 * Set by a location change and consumed by the next update(), which then reloads the banner as
	 * it would for an orientation change.
	 */
	private boolean myReloadPending;

	public BannerController(App app) {
		myApp = app;
		myContainer = myApp.getBannerContainer();
	}

	/**
	 * Call from the main thread.
	 */
	public void start() {
		myIsStarted = true;

		myOrientation = myApp.getContext().getResources().getConfiguration().orientation;
		IntentFilter i = new IntentFilter(Intent.ACTION_SCREEN_ON);
		i.addAction(Intent.ACTION_SCREEN_OFF);
		// The receiver is registered on the system context, so dispose() unregisters it only when
		// start() ran.
		RsSystemContext.geti().getContext().registerReceiver(myScreenOnBroadcastReceived, i);

		myApp.onStartSignal.add(onStart);
		myApp.onStopSignal.add(onStop);

		myRemoveTextView = myApp.getBannerRemoveTextView();

		myRemoveTextView.setText(RsLocale.get("Remove ads") + "\n" + RsLocale.get("Get Full Version"));
		myRemoveTextView.setOnClickListener(onNoAdsClick);

		Host.geti().getModel().getLocationManager().onChange.add(onLocationManagerChange);

		myIsAdInCube = this.isAdInCubeEnabled();
		// The network controller must exist before update() below, because update() may call
		// requestBanner.
		myNetworkBannerController = myIsAdInCube ? new AdInCubeBannerController(this) : new AdmobBannerController(this);

		Host.geti().getRemoteConfigController().onChange.add(onRemoteConfigChange);

		update();
	}

	private Boolean isAdInCubeEnabled() {
		return FORCE_ADMOB ? false : Host.geti().getRemoteConfigController().isAdInCubeEnabled();
	}

	public void glAfterPreload() {
		myIsGlStarted = true;
	}
	
	/**
	 * myIsDisposing also makes runnables already queued on the GL thread return without touching
	 * the view.
	 */
	public void dispose() {
		myIsDisposing = true;
		if (myIsStarted) {
			if (myIsBannerRequested) releaseBanner();

			Host.geti().getRemoteConfigController().onChange.remove(onRemoteConfigChange);
			Host.geti().getModel().getLocationManager().onChange.remove(onLocationManagerChange);

			RsSystemContext.geti().getContext().unregisterReceiver(myScreenOnBroadcastReceived);

			myApp.onStartSignal.remove(onStart);
			myApp.onStopSignal.remove(onStop);
			myRemoveTextView.setOnClickListener(null);
		}
	}

	private EventListener onStop = new EventListener() {
		public void onEvent(Event event) {
			update();
		}
	};

	private EventListener onStart = new EventListener() {
		public void onEvent(Event event) {
			update();
		}
	};

	public void update() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("bad thread, thread=" + Thread.currentThread());
		}

		// check orientation
		int prevOrientation = myOrientation;
		myOrientation = myApp.getContext().getResources().getConfiguration().orientation;
		boolean isOrientationChanged = prevOrientation != myOrientation;
		if (isOrientationChanged) {
			myOrientation = myApp.getContext().getResources().getConfiguration().orientation;
		}

		if (TRACE) {}

		boolean isRequested = false;

		LocationManager locationManager = Host.geti().getModel().getLocationManager();

		// should we request banner?
		LicenseManager licenseManager = Host.geti().getModel().getLicenseManager();
		// A banner is wanted only on a free licence without the no-ads purchase, outside trial,
		// and with a selected location. For example, a trial user never gets one.
		isRequested = licenseManager.isFree() && !licenseManager.isNoAdsPurchased()
				&& !licenseManager.isTrial() && locationManager.getSelectedId() != null ? true : false;

		// adjust container
		boolean isSizeChanged = false;

		int newVisibility = isRequested ? View.VISIBLE : View.GONE;
		// Showing or hiding the container changes the layout, so the GL screen is invalidated
		// below.
		if (myContainer.getVisibility() != newVisibility) {
			myContainer.setVisibility(newVisibility);
			isSizeChanged = true;
		}

		if (isRequested) {
			AdSize adSize = AdSize.g;
			// The height comes from the Admob AdSize for this context even when AdInCube is the
			// active network.
			int height = adSize.a(myApp.getContext());

			if (myHeight != height) {
				myHeight = height;
				myContainer.getLayoutParams().height = myHeight;
				isSizeChanged = true;
			}

			// banner removal notice
			int result = myOrientation != Configuration.ORIENTATION_PORTRAIT && !DeviceProfile.isTablet ? 12 : 18;
			myRemoveTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , result);
		}

		if (isSizeChanged) {
			glInvalidateScreen();
		}

		if (DESTROY_BANNER_OFFSCREEN) {
			// special behavior - destroys the banner while screen is off
			// or app is off
			if (!myIsScreenOn || myApp.isStopped()) {
				isRequested = false;
			}
		}

		if (TRACE) D.p("update(), requested=" + isRequested);

		// If the wanted state differs, the banner is requested or released. If a banner is already
		// shown, it is reloaded only for an orientation change or a pending location change.
		// Otherwise nothing happens.
		if (myIsBannerRequested != isRequested) {
			if (isRequested) requestBanner();
			else releaseBanner();
		}else if (myIsBannerRequested) {
			if(myReloadPending) {
				myReloadPending = false;
				isOrientationChanged = true;
			}
			if (isOrientationChanged) {
				reloadBanner();
			}
		}
	}

	private void requestBanner() {
		if (myIsBannerRequested) {
			throw new RuntimeException("myIsBannerRequested is true");
		}
		myIsBannerRequested = true;
		
		myNetworkBannerController.request();
	}

	private void reloadBanner() {
		myNetworkBannerController.reload();
	}

	private void releaseBanner() {
		if (!myIsBannerRequested) {
			throw new RuntimeException("myIsBannerRequested is false");
		}

		myIsBannerRequested = false;

		myNetworkBannerController.release();
	}

	private BroadcastReceiver myScreenOnBroadcastReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				myIsScreenOn = true;
				update();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				myIsScreenOn = false;
				update();
			}
		}
	};

	private View.OnClickListener onNoAdsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			myApp.openYoWindowUnlimitedStorePage();
		}
	};

	/**
	 * Does nothing until glAfterPreload() has run. The invalidation is posted to the GL thread
	 * rather than run on the main thread.
	 */
	private void glInvalidateScreen() {
		if (myIsGlStarted) {
			myApp.glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					if(myIsDisposing) return;
					myApp.getView().screen.invalidate();
				}
			});
		}
	}

	private void glUpdate() {
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(myIsDisposing) return;
				update();
			}
		});
	}

	public int getOrientation() {
		return myOrientation;
	}

	public float getHeight() {
		return myHeight;
	}

	public ViewGroup getContainer() {
		return myContainer;
	}

	public App getApp() {
		return myApp;
	}

	/**
	 * Ignored while no banner is shown. Otherwise the flag makes update() reload the banner with
	 * the new location.
	 */
	private EventListener onLocationManagerChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			if(myIsBannerRequested) {
				myReloadPending = true;
				update();
			}
		}
	};

	/**
	 * Acts only when the AdInCube flag changes. For example, if the app is on Admob and remote
	 * config enables AdInCube, the Admob banner is released and disposed and an AdInCube
	 * controller replaces it. update() then requests a banner from the new controller if one is
	 * still wanted.
	 */
	private EventListener onRemoteConfigChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// Ignores changes that arrive before start() has created a controller.
			if(myNetworkBannerController == null) return;
			
			boolean isEnabled = isAdInCubeEnabled();
			boolean isAdInCubeBannerNeedsUpdate = myIsAdInCube != isEnabled;
			if (isAdInCubeBannerNeedsUpdate) {
				myIsAdInCube = isEnabled;
				if (myIsBannerRequested) releaseBanner();
				
				myNetworkBannerController.dispose();
				myNetworkBannerController = myIsAdInCube ? new AdInCubeBannerController(
						BannerController.this) : new AdmobBannerController(BannerController.this);
				update();
			}
		}
	};
}

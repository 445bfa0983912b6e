/*
 * Wraps a single Admob InterstitialAd created in the constructor. Because
 * isActiveLoadingRequired() returns true, the host must call load(). load() builds an AdRequest
 * with the selected location's coordinates, when known. The listener sets myIsReady and fires
 * onReadyChange on load success or failure. After an ad is closed, it fires onClosed and starts
 * the next load immediately, so a new ad is prepared without the host asking.
 */
package yo.app.view.ads;

import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import rs.lib.D;
import rs.lib.astro.EarthPosition;

import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class AdmobInterstitialController extends AdNetworkInterstitialController {
	private InterstitialAd myInterstitial;

	public AdmobInterstitialController(InterstitialController hostController) {
		super(hostController);

		myInterstitial = new InterstitialAd(myHost.getApp().getContext());
		myInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		myInterstitial.setAdListener(myAdListener);
	}

	public boolean isActiveLoadingRequired() {
		return true;
	}

	/**
	 * The location steps match the banner's buildAdRequest. A missing LocationInfo or
	 * EarthPosition leaves the location unset.
	 */
	public void load() {
		AdRequest.Builder builder = new AdRequest.Builder();

		LocationManager m = Host.geti().getModel().getLocationManager();
		String selectedId = m.getSelectedId();
		selectedId = m.resolveId(selectedId);
		LocationInfo info = LocationInfoCollection.geti().get(selectedId);
		EarthPosition ep = info != null ? info.getEarthPosition() : null;
		if (ep != null) {
			Location l = new Location("yowindow");
			l.setLatitude(ep.getLatitude());
			l.setLongitude(ep.getLongitude());
			l.setAccuracy(1000);
			builder.setLocation(l);
		}

		AdRequest ar = builder.a();
		myInterstitial.loadAd(ar);
	}

	/**
	 * Does nothing except log, both after dispose and while a() returns false. Otherwise it calls
	 * b().
	 */
	public void show() {
		if (myInterstitial == null) {
			D.severe("myInterstitial is null");
			return;
		}

		if (!myInterstitial.a()) {
			D.severe("Interstitial is not loaded yet");
			return;
		}

		myInterstitial.b();
	}

	/**
	 * Clearing the listener stops later callbacks. The flag also covers a callback that is already
	 * running.
	 */
	public void dispose() {
		myIsDisposing = true;
		if (myInterstitial != null) {
			myInterstitial.setAdListener(null);
			myInterstitial = null;
		}
	}

	private AdListener myAdListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			D.p("Admob.interstitial.onAdLoaded()");

			if (myIsDisposing) {
				return;
			}
			
			// A host whose app is gone is treated as invalid: the stack is logged and readiness is
			// left unchanged.
			if(myHost.getApp() == null) {
				D.severeStackTrace();
				return;
			}
			
			myIsReady = true;
			onReadyChange.dispatch(null);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			D.severe("Admob.interstitial.onAdFailedToLoad()");

			AdLoadEvent ev = new AdLoadEvent();
			ev.errorCode = errorCode;
			// Failure clears readiness and still notifies listeners, so the host sees the change.
			myIsReady = false;
			onReadyChange.dispatch(null);
		}

		@Override
		public void onAdClosed() {
			myIsReady = false;
			onClosed.dispatch(null);
			// Starts loading the next ad right away, so readiness returns through onAdLoaded.
			load();
		}
	};

}

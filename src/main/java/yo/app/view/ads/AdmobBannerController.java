/*
 * Shows an Admob AdView banner in the host's container. Each request() builds a new AdView,
 * attaches the listener, adds it at full width and content height, and loads an AdRequest.
 * buildAdRequest() gives the request the coordinates of the selected location when they are known.
 * release() detaches the listener, removes the view, calls c() and drops the reference, so a later
 * request() starts from scratch. myIsDisposing stops the listener from acting after dispose().
 */
package yo.app.view.ads;

import android.location.Location;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import rs.lib.D;
import rs.lib.astro.EarthPosition;

import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class AdmobBannerController extends AdNetworkBannerController {

	/**
	 * Assigned as the AdView's view id.
	 */
	private final static int BANNER_ID = 1;

	private AdView myBanner;

	private boolean myIsDisposing = false;

	public AdmobBannerController(BannerController hostBannerController) {
		super(hostBannerController);
	}

	/**
	 * The flag is set before release, so any callback still in flight sees disposal and returns
	 * early.
	 */
	public void dispose() {
		myIsDisposing = true;
		if (myBanner != null) {
			release();
		}
	}

	public void request() {
		myBanner = new AdView(myHost.getApp().getContext());
		myBanner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		myBanner.setAdSize(AdSize.g);
		myBanner.setId(BANNER_ID);
		myBanner.setAdListener(adListener);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		myHost.getContainer().addView(myBanner, lp);

		AdRequest adRequest = buildAdRequest();
		myBanner.loadAd(adRequest);
	}

	public void reload() {
		if (myBanner != null) {
			release();
		}

		request();
	}

	/**
	 * Requires myBanner to be non-null. dispose and reload check for this, and BannerController
	 * calls it only while a banner is requested.
	 */
	public void release() {
		myBanner.setAdListener(null);
		myHost.getContainer().removeView(myBanner);
		myBanner.c();
		myBanner = null;
	}

	/**
	 * Resolves the selected location id and looks it up. When either the LocationInfo or its
	 * EarthPosition is missing, the request is built without a location.
	 */
	private AdRequest buildAdRequest() {
		AdRequest.Builder b = new AdRequest.Builder();

		// set location
		LocationManager m = Host.geti().getModel().getLocationManager();
		String selectedId = m.getSelectedId();
		selectedId = m.resolveId(selectedId);
		LocationInfo info = LocationInfoCollection.geti().get(selectedId);
		if (info != null) {
			EarthPosition ep = info.getEarthPosition();
			if (ep != null) {
				Location location = new Location("yowindow");
				location.setLatitude(ep.getLatitude());
				location.setLongitude(ep.getLongitude());
				// Accuracy is given in metres, so the location is reported as accurate to within 1
				// km.
				location.setAccuracy(1000);
				b.setLocation(location);
			}
		}

		return b.a();

	}

	AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			if (myIsDisposing) {
				return;
			}
		}

		@Override
		public void onAdFailedToLoad(int 	errorCode) {
			if (myIsDisposing) {
				return;
			}
			
			String reason = "";
			// Maps the four known AdRequest error codes to text. Any other code is logged with no
			// reason text.
			switch(errorCode) { 
             case AdRequest.ERROR_CODE_INTERNAL_ERROR: 
                 reason = "Internal error"; 
                 break; 
             case AdRequest.ERROR_CODE_INVALID_REQUEST: 
                 reason = "Invalid request"; 
                 break; 
             case AdRequest.ERROR_CODE_NETWORK_ERROR: 
                 reason = "Network Error"; 
                 break; 
             case AdRequest.ERROR_CODE_NO_FILL: 
                 reason = "No fill"; 
                 break; 
			}
			D.p(String.format("onAdFailedToLoad(%s)", reason));
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdLeftApplication() {
			// Leaving the app after an ad click is reported to the app through its onAdTapped
			// signal.
			myHost.getApp().onAdTapped.dispatch(null);
		}
	};
}

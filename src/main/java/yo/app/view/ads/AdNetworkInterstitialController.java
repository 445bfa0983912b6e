/*
 * Base class for one ad network's interstitial. It holds the host, a ready flag read by isReady(),
 * a disposing flag, and two signals: onReadyChange, which fires whenever readiness may have
 * changed, and onClosed, which fires after an ad is dismissed.
 */
package yo.app.view.ads;

import rs.lib.event.Signal;

public abstract class AdNetworkInterstitialController {
	public Signal onReadyChange = new Signal();
	public Signal onClosed = new Signal();

	protected final InterstitialController myHost;
	protected boolean myIsDisposing = false;
	protected boolean myIsReady = false;

	public AdNetworkInterstitialController(InterstitialController hostController) {
		myHost = hostController;
	}

	/**
	 * True when the host must call load() itself: the Admob subclass returns true and the AdInCube
	 * subclass returns false.
	 */
	abstract public boolean isActiveLoadingRequired();

	/**
	 * Must fire onReadyChange event to notify when ready.
	 */
	abstract public void load();

	/**
	 * Check if ready to show.
	 */
	public boolean isReady() {
		return myIsReady;
	}

	abstract public void show();

	abstract public void dispose();

}

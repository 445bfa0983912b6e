/*
 * Wraps the AdInCube interstitial SDK behind the common interstitial controller API. The
 * constructor registers the event listener, reads the initial ready state for the hosting activity
 * and makes one more SDK call with that activity. Loading is driven by the SDK rather than by the
 * host, so load() is empty. Readiness changes and closing are reported only through the listener
 * callbacks, which update myIsReady and fire onReadyChange or onClosed.
 */
package yo.app.view.ads;

import android.app.Activity;

import com.adincube.sdk.a_2;
import com.adincube.sdk.c_2;

import rs.lib.D;

public class AdInCubeInterstitialController extends AdNetworkInterstitialController {
    private Activity myActivity;

    public AdInCubeInterstitialController(InterstitialController hostInterstitialController) {
        super(hostInterstitialController);
        // The activity is taken from the app's fragment once and kept until dispose.
        this.myActivity = this.myHost.getApp().getFragment().getActivity();
        a_2.b_2.a(this.eventListener);
        this.myIsReady = a_2.b_2.c(this.myActivity);
        a_2.b_2.a(this.myActivity);
    }

    /**
     * Returns false, so the host does not need to call load(). Ready state arrives through
     * onAdCached instead.
     */
    public boolean isActiveLoadingRequired() {
        return false;
    }

    public void load() {
    }

    public void show() {
        a_2.b_2.b(this.myActivity);
    }

    public void dispose() {
        this.myIsDisposing = true;
        this.myActivity = null;
        a_2.b_2.a((c_2)null);
    }

    c_2 eventListener = new c_2() {
        public void onAdCached() {
            // Reads the ready state again from the SDK instead of assuming true, then notifies
            // listeners whatever the result.
            AdInCubeInterstitialController.this.myIsReady = a_2.b_2.c(AdInCubeInterstitialController.this.myActivity);
            D.p("aic.Interstitial.onAdCached, myIsReady=" + AdInCubeInterstitialController.this.myIsReady);
            AdInCubeInterstitialController.this.onReadyChange.dispatch((Object)null);
        }

        public void onAdShown() {
            D.p("aic.Interstitial.onAdShown");
        }

        public void onAdHidden() {
            D.p("aic.Interstitial.onAdHidden");
            AdInCubeInterstitialController.this.onClosed.dispatch((Object)null);
        }

        public void onAdClicked() {
            D.p("aic.Interstitial.onAdClicked");
        }

        // Any error marks the ad as not ready and notifies listeners, so the host stops trying to
        // show it.
        public void onError(String errorMessage) {
            D.p("aic.Interstitial.onError: " + errorMessage);
            AdInCubeInterstitialController.this.myIsReady = false;
            AdInCubeInterstitialController.this.onReadyChange.dispatch((Object)null);
        }
    };
}

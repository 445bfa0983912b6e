package yo.host;

import android.app.Activity;

import rs.lib.event.Signal;

/**
 * Picks the ad network. This build has no remote config service, so the defaults (AdMob) stay and
 * onChange never fires.
 */
public class RemoteConfigController {
    public Signal onChange = new Signal();
    private boolean myIsAdInCubeEnabled = false;
    private boolean myIsAdInCubeInterstitialEnabled = false;

    public void fetch(Activity activity) {
    }

    public boolean isAdInCubeEnabled() {
        return myIsAdInCubeEnabled;
    }

    public boolean isAdInCubeInterstitialEnabled() {
        return myIsAdInCubeInterstitialEnabled;
    }
}

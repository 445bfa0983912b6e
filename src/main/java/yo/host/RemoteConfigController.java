/*
 * The constructor registers false defaults, so both keys read false before any fetch. fetch() ties
 * its completion listener to the given activity and caches the activated values in two fields,
 * which the getters return. Listeners on onChange must read the new values through the getters,
 * since the signal carries no payload.
 */
package yo.host;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import rs.lib.event.Signal;

/**
 * Picks the ad network from Firebase Remote Config. Both flags are off by default; each fetch
 * activates what came and dispatches onChange when a flag changed.
 */
public class RemoteConfigController {
    private static final String KEY_ADINCUBE = "adincube_enabled";
    private static final String KEY_ADINCUBE_INTERSTITIAL = "adincube_interstitial_enabled";

    public Signal onChange = new Signal();
    private FirebaseRemoteConfig myConfig = FirebaseRemoteConfig.getInstance();
    /**
     * The cached values start equal to the defaults, so a first fetch that returns false for both
     * keys dispatches nothing.
     */
    private boolean myIsAdInCubeEnabled = false;
    private boolean myIsAdInCubeInterstitialEnabled = false;

    public RemoteConfigController() {
        Map<String, Object> defaults = new HashMap<String, Object>();
        defaults.put(KEY_ADINCUBE, false);
        defaults.put(KEY_ADINCUBE_INTERSTITIAL, false);
        myConfig.setDefaults(defaults);
    }

    public void fetch(Activity activity) {
        myConfig.fetch().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed fetch leaves both the cached flags and the config as they were.
                if (!task.isSuccessful()) return;
                myConfig.activateFetched();
                boolean adInCube = myConfig.getBoolean(KEY_ADINCUBE);
                boolean interstitial = myConfig.getBoolean(KEY_ADINCUBE_INTERSTITIAL);
                if (adInCube == myIsAdInCubeEnabled && interstitial == myIsAdInCubeInterstitialEnabled) return;
                myIsAdInCubeEnabled = adInCube;
                myIsAdInCubeInterstitialEnabled = interstitial;
                onChange.dispatch(null);
            }
        });
    }

    public boolean isAdInCubeEnabled() {
        return myIsAdInCubeEnabled;
    }

    public boolean isAdInCubeInterstitialEnabled() {
        return myIsAdInCubeInterstitialEnabled;
    }
}

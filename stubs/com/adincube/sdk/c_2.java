// Stand-in for the AdInCube interstitial listener.
package com.adincube.sdk;

public interface c_2 {
    void onAdCached();

    void onAdShown();

    void onAdHidden();

    void onAdClicked();

    void onError(String message);
}

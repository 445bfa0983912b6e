// Stand-in for the AdInCube banner listener.
package com.adincube.sdk;

public interface b_2 {
    void onAdLoaded(d_2 banner);

    void onAdShown(d_2 banner);

    void onAdClicked(d_2 banner);

    void onLoadError(d_2 banner, String message);

    void onError(d_2 banner, String message);
}

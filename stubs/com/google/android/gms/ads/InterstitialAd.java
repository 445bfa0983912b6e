// Stand-in for the AdMob interstitial (Google Play services ads): loads never fill, so nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final NoFillLoader myLoader = new NoFillLoader();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        myLoader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        myLoader.load();
    }

    // isLoaded
    public boolean a() {
        return false;
    }

    // show: there is never a loaded ad
    public void b() {
    }
}

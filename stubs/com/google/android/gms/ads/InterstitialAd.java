// Stand-in for the AdMob interstitial (Google Play services ads): loads never fill, so nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private AdListener myAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        myAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myAdListener != null) {
                    myAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    // isLoaded
    public boolean a() {
        return false;
    }

    // show: there is never a loaded ad
    public void b() {
    }
}

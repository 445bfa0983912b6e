// Part of the AdMob stand-in: the load of a banner or an interstitial, which never fills.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFillLoader {
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private AdListener myAdListener;

    void setAdListener(AdListener listener) {
        myAdListener = listener;
    }

    void load() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myAdListener != null) {
                    myAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    void cancel() {
        myHandler.removeCallbacksAndMessages(null);
        myAdListener = null;
    }
}

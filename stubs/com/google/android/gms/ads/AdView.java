// Stand-in for the AdMob banner view (Google Play services ads): an empty view whose loads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private AdListener myAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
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

    // destroy
    public void c() {
        myHandler.removeCallbacksAndMessages(null);
        myAdListener = null;
    }
}

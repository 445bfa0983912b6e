// Stand-in for the AdMob banner view (Google Play services ads): an empty view whose loads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final NoFillLoader myLoader = new NoFillLoader();

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        myLoader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        myLoader.load();
    }

    // destroy
    public void c() {
        myLoader.cancel();
    }
}

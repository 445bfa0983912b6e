// Stand-in for the AdMob ad size (Google Play services ads): only the smart banner, whose height follows the screen.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    // smart banner
    public static final AdSize g = new AdSize();

    private AdSize() {
    }

    // height in pixels: 32, 50 or 90 dp by the screen height in dp
    public int a(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int screenDp = (int) (context.getResources().getDisplayMetrics().heightPixels / density);
        int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(dp * density);
    }
}

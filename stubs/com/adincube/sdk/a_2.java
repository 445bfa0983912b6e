// Stand-in for the AdInCube ads SDK entry point: banners and interstitials that never fill.
package com.adincube.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class a_2 {
    private static final Handler ourHandler = new Handler(Looper.getMainLooper());

    // banners
    public static final class a_3 {
        public enum a_4 {
            BANNER_AUTO,
            BANNER_320x50
        }

        // createView
        public static d_2 a(Context context, a_4 size) {
            return new d_2(context);
        }

        // load: answered with a load error
        public static void a(final d_2 banner) {
            ourHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (banner.myListener != null) {
                        banner.myListener.onLoadError(banner, "No fill");
                    }
                }
            });
        }

        // setEventListener
        public static void a(d_2 banner, com.adincube.sdk.b_2 listener) {
            banner.myListener = listener;
        }
    }

    // interstitials
    public static final class b_2 {
        private static c_2 ourListener;

        // setEventListener
        public static void a(c_2 listener) {
            ourListener = listener;
        }

        // init: the first fetch is answered with an error
        public static void a(Activity activity) {
            ourHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ourListener != null) {
                        ourListener.onError("No fill");
                    }
                }
            });
        }

        // show: there is never a cached ad
        public static void b(Activity activity) {
        }

        // isReady
        public static boolean c(Activity activity) {
            return false;
        }
    }
}

/*
 * Shows a banner from the AdInCube SDK inside the host BannerController's container. request()
 * picks a banner size from the device's screen height, creates the banner, registers the event
 * listener and adds the banner to the container. release() undoes those steps and clears myBanner.
 * dispose() and reload() call release() only when a banner exists, so a reload always replaces the
 * previous banner instead of stacking a second one. The listener only logs events and changes no
 * state.
 */
package yo.app.view.ads;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.adincube.sdk.a_2;
import com.adincube.sdk.b_2;
import com.adincube.sdk.d_2;

import rs.lib.D;
import rs.lib.DeviceProfile;

public class AdInCubeBannerController extends AdNetworkBannerController {
    /**
     * Holds the banner currently in the container; null before the first request and after each
     * release.
     */
    private d_2 myBanner;

    public AdInCubeBannerController(BannerController hostBannerController) {
        super(hostBannerController);
    }

    public void dispose() {
        if(this.myBanner != null) {
            this.release();
        }

    }

    /**
     * Adds a new banner on every call without removing an old one, so callers must release first;
     * reload() and BannerController's request/release flags do this.
     */
    public void request() {
        a_2.a_3.a_4 size = a_2.a_3.a_4.BANNER_AUTO;
        Context context = this.myHost.getApp().getContext();
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Tablets and landscape phones always
        // keep BANNER_AUTO.
        if(DeviceProfile.isPhone && this.myHost.getOrientation() == 1) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
            display.getMetrics(metrics);
            int height = metrics.heightPixels;
            int width;
            // On API 17 and later, the physical screen height from getRealSize replaces the
            // metrics height, which can leave out the system bars.
            if(Build.VERSION.SDK_INT >= 17) {
                Point point = new Point();
                display.getRealSize(point);
                width = point.y;
                height = width;
            }

            // Converts the pixel height to dp, for example 2560 px / 3.0 = 853 dp, which is at
            // least 720, so the fixed 320x50 size is used. 1920 px / 3.0 = 640 dp keeps
            // BANNER_AUTO.
            width = (int)((float)height / DeviceProfile.density);
            if(width >= 720) {
                size = a_2.a_3.a_4.BANNER_320x50;
            }
        }

        this.myBanner = a_2.a_3.a(context, size);
        a_2.a_3.a(this.myBanner);
        a_2.a_3.a(this.myBanner, this.bannerEventListener);
        this.myHost.getContainer().addView(this.myBanner);
    }

    public void reload() {
        if(this.myBanner != null) {
            this.release();
        }

        this.request();
    }

    /**
     * Expects a non-null myBanner. Every shown caller checks this first or relies on
     * BannerController's requested flag. The listener is cleared before b() is called, so no
     * events reach this controller afterwards.
     */
    public void release() {
        this.myHost.getContainer().removeView(this.myBanner);
        a_2.a_3.a(this.myBanner, (b_2)null);
        this.myBanner.b();
        this.myBanner = null;
    }

    private b_2 bannerEventListener = new b_2() {
        public void onAdLoaded(d_2 adInCubeBanner) {
            D.p("aic.onAdLoaded");
        }

        public void onAdShown(d_2 adInCubeBanner) {
            D.p("aic.onAdShown");
        }

        public void onAdClicked(d_2 adInCubeBanner) {
            D.p("aic.onAdClicked");
        }

        public void onLoadError(d_2 adInCubeBanner, String errorMessage) {
            D.p("aic.onLoadError: " + errorMessage);
        }

        public void onError(d_2 adInCubeBanner, String errorMessage) {
            D.p("aic.onError: " + errorMessage);
        }
    };
}

package rs.lib.android;

import android.content.res.Resources;

import rs.lib.RsSystemContext;

/**
 * Size of the system navigation (launch) bar, from the system resources.
 */
public class LaunchBarSizeDetector {
    private static LaunchBarSizeDetector ourInstance;
    private int myPortraitHeight = -1;

    public static LaunchBarSizeDetector geti() {
        if (ourInstance == null) ourInstance = new LaunchBarSizeDetector();
        return ourInstance;
    }

    private LaunchBarSizeDetector() {
        Resources r = RsSystemContext.geti().getContext().getResources();
        int showId = r.getIdentifier("config_showNavigationBar", "bool", "android");
        int heightId = r.getIdentifier("navigation_bar_height", "dimen", "android");
        if (showId > 0 && r.getBoolean(showId) && heightId > 0) {
            myPortraitHeight = r.getDimensionPixelSize(heightId);
        }
    }

    /**
     * px, or -1 when the device shows no navigation bar.
     */
    public int getPortraitHeight() {
        return myPortraitHeight;
    }

    /**
     * Whether a bar covers the bottom of the screen.
     */
    public boolean isHardCover() {
        return myPortraitHeight > 0;
    }
}

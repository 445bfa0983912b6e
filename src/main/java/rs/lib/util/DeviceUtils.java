/*
 * Reads the Android display's size: the full pixel size, chosen by API level, and the smaller side
 * in density-independent pixels. That smaller side is compared with 600 dp to decide whether the
 * device counts as a tablet.
 */
package rs.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class DeviceUtils {
    public static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * Returns {width, height} in pixels. API 17 and later uses getRealSize, which includes system
     * bars. API 13–16 uses getSize, and older devices fall back to the metrics.
     */
    public static int[] getDisplaySize(Activity activity) {
        int[] result = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);
            result[0] = size.x;
            result[1] = size.y;
        } else
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
            result[0] = size.x;
            result[1] = size.y;
        } else {
            result[0] = metrics.widthPixels;
            result[1] = metrics.heightPixels;
        }

        return result;
    }

    /**
     * For example, 1080x1920 px at density 3.0 gives 360x640 dp, so this returns 360. The int cast
     * drops any fraction.
     */
    public static int getSmallestWidth(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float widthDp  = displayMetrics.widthPixels  / displayMetrics.density;
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;

        return (int) Math.min(widthDp, heightDp);
    }

    /**
     * A 1600x2560 px screen at density 2.0 gives 800 dp, so it counts as a tablet, while 360 dp
     * does not.
     */
    public static boolean isTable(Context context){
        return getSmallestWidth(context) >= TABLET_SMALLEST_WIDTH_DP;
    }


}

/*
 * Converts dip to whole pixels with the display's density, rounded to the nearest: 16 dip at
 * density 2 is 32 px.
 */
package yo.lib.radar.utils;

import android.content.Context;
import android.util.TypedValue;

public class LayoutUtils {

    public static int convertDipToPixels(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }
}

package rs.lib.ui;

import android.content.Context;

public class RsUiUtil {

    /**
     * The status bar height in px from the system dimen; 0 when there is none.
     */
    public static int findStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

package yo.lib.skyeraser.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ImmersiveModeHelper {

    /**
     * Sets or clears the immersive system UI flags on the decor view. The navigation bar is hidden
     * only when hideNavigationBar is set.
     */
    public static void setImmersiveMode(Activity activity, ViewGroup decorView, boolean enable, boolean hideNavigationBar) {
        if (activity == null || decorView == null) {
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (enable) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (hideNavigationBar) {
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        decorView.setSystemUiVisibility(flags);
    }
}

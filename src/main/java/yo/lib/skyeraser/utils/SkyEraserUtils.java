package yo.lib.skyeraser.utils;

import android.content.Context;

public class SkyEraserUtils {
    private static final String PREFERENCES = "sky_eraser";
    private static final String KEY_LAST_OPENED_LANDSCAPE = "last_opened_landscape";

    /**
     * True when the editor runs inside the standalone sky eraser application rather than the
     * weather app.
     */
    public static boolean isSkyEraserApplication(Context context) {
        return context.getPackageName().contains("skyeraser");
    }

    public static void setLastOpenedLandscape(Context context, String dirUrl) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_OPENED_LANDSCAPE, dirUrl).apply();
    }
}

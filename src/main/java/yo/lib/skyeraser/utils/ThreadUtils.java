/*
 * Posts runnables to the main thread's looper through one shared handler.
 */
package yo.lib.skyeraser.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler ourMainHandler = new Handler(Looper.getMainLooper());

    public static void scheduleOnMain(Runnable runnable) {
        ourMainHandler.post(runnable);
    }
}

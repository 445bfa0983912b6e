/*
 * Formats messages and forwards them to the Android log at verbose or error level.
 */
package yo.lib.skyeraser.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log wrapper taking String.format patterns.
 */
public class Logger {

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no arguments, the text is logged as is, so a literal % is not parsed. With
        // arguments, Locale.US keeps number formatting independent of the device locale.
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}

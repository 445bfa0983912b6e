/*
 * Verbose logging that formats the pattern only when arguments are given.
 */
package yo.lib.radar.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log wrapper taking String.format patterns.
 */
public class Logger {

    public static void v(String tag, String format, Object... args) {
        // Without arguments, the pattern is logged as is, so a literal % needs no escaping.
        Log.v(tag, args.length == 0 ? format : String.format(Locale.US, format, args));
    }
}

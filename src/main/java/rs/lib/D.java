/*
 * Static debug switches and logging helpers shared by the library. p and severe write to the
 * Android log under one tag. When LOG_TO_STRING is set, they also append to the in-memory log
 * string. severe then either throws or dispatches a "severe" event through a lazily created
 * Signal. Separate timestamped logs for textures and live buttons keep growing whatever the switch
 * says, and DeviceProfile.init reads the screen and DPI override fields.
 */
package rs.lib;

import android.util.Log;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.pixi.BaseTexture;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

public class D {
    private static final String TAG = "YoPrint";
    public static boolean debug;
    public static boolean beta;
    public static boolean expert;

    private static Signal ourOnSevere;
    public static boolean throwOnSevere = false;
    public static boolean throwOnSevereStackTrace = false;
    /**
     * -1 means no override; any other value replaces the measured display width in
     * DeviceProfile.init, and SCREEN_HEIGHT works the same way for height.
     */
    public static int SCREEN_WIDTH = -1;
    public static int SCREEN_HEIGHT = -1;
    /**
     * -1 keeps the dpi derived from display density; any other value is used by DeviceProfile.init
     * instead and so also drives the UI dpi choice.
     */
    public static int DPI = -1;
    public static boolean SCREEN_SHOOTING = false;
    public static boolean SCREEN_SHOOTING_CLEAN_SCREEN = false;
    public static boolean VIDEO_CAPTURE = false;
    public static final int OFFSTAGE_GAP = 0;
    public static float slowFactor = 1f;
    public static float dragHoursPerInch = 2.5f;

    /**
     * how many rslib things are running now in threads
     */
    public static long threadRunningCount = 0;
    /**
     * how much thread creations happened
     */
    public static long threadTotalCount = 0;
    public static boolean BENCH_STARTUP = false;
    public static final boolean BENCH_STARTUP_FINE = false;
    public static boolean LOG_TO_STRING = false;
    /**
     * Filled by p and severe only while LOG_TO_STRING is true; every append happens under the
     * D.class lock.
     */
    public static String log = "";
    public static String burdockTextureLog = "";
    public static String liveButtonLog = "";
    public static boolean BENCH_ALL_TASKS_TIME = false;
    public static boolean BENCH_XML_PARSING = false;
    public static boolean BENCH_JSON_PARSING = false;
    public static boolean TRACE_DOWNLOAD_URLS = false;
    public static boolean TRACE_TEXTURE_MANAGEMENT = false;
    public static boolean TRACE_WEATHER_AUTO_UPDATE = false;
    public static boolean TRACE_WIDGET = false;

    public static boolean KEEP_BITMAPS_IN_MEMORY = false;
    public static boolean NO_WEATHER_AUTO_UPDATE = false;
    public static boolean AVOID_GL_CONTEXT_LOSS_WHEN_POSSIBLE = true;
    public static boolean HACK_BLOCK_GL_SURFACE_PAUSE_AND_RESUME_TO_AVOID_CONEXT_LOSS = true;


    /**
     * A 9000-character message splits into 4000, 4000 and 1000 characters. That gives three log
     * lines and, with LOG_TO_STRING, three separately timestamped entries in log.
     */
    public static void p(String message) {
        if (message.length() > 4000) {
            // logcat truncates long lines, so print in chunks (each also goes to log)
            p(message.substring(0, 4000));
            p(message.substring(4000));
        } else {
            Log.d(TAG, message);
            if (D.LOG_TO_STRING) {
                Date now = new Date();
                // Milliseconds are zero padded to three digits, so 7 ms is written as ".007".
                synchronized (D.class) {
                    log += TimeUtil.formatIsoTime(now) + "." + String.format(Locale.US, "%03d", now.getTime() % 1000) + " " + message + "\n";
                }
            }
        }

    }

    /**
     * The message is logged and appended before the throw check, so it is recorded even when
     * throwOnSevere is set. Listeners on the severe signal are notified only when no exception is
     * thrown, and the event target is the message string itself.
     */
    public static void severe(String message) {
        Log.e(TAG, " [SEVERE] " + message);
        if (D.LOG_TO_STRING) {
            synchronized (D.class) {
                log += message + "\n";
            }
        }

        if (throwOnSevere) {
            throw new RuntimeException(message);
        }

        Event event = new Event("severe");
        event.setTarget(message);
        getOnSevereSignal().dispatch(event);
    }

    public static void severe(Exception e) {
        severe(RsUtil.formatStackTrace(e));
    }

    public static void severe(String message, Exception e) {
        severe(message + "\n" + RsUtil.formatStackTrace(e));
    }

    public static void severeStackTrace() {
        severeStackTrace(null);
    }

    /**
     * throwOnSevereStackTrace is checked first, so when it is set nothing is logged, and a null
     * message gives an exception without a message. Otherwise an optional message is reported,
     * then a second severe call reports the current stack trace, so listeners receive two events.
     */
    public static void severeStackTrace(String message) {
        if (throwOnSevereStackTrace) {
            throw new RuntimeException(message);
        }

        if (message != null) {
            severe(message);
        }
        severe(RsUtil.formatStackTrace(new Exception()));
    }

    /**
     * In beta this always throws; otherwise it falls to severe, which can still throw when
     * throwOnSevere is set.
     */
    public static void crash(String message) {
        if (D.beta) {
            throw new RuntimeException(message);
        } else {
            severe(message);
        }
    }

    /**
     * The signal is created on first use and the same instance is returned afterwards.
     */
    public static Signal getOnSevereSignal() {
        if (ourOnSevere == null) {
            ourOnSevere = new Signal();
        }

        return ourOnSevere;
    }

    /**
     * Writes one "key: value" line per entry in the map's iteration order; an empty map gives an
     * empty string.
     */
    public static String formatObject(Map<String, String> object) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> record : object.entrySet()) {
            builder.append(record.getKey()).append(": ").append(record.getValue()).append("\n");
        }

        return builder.toString();
    }

    /**
     * get how many RAM occupied by app process
     *
     * @return MB
     */
    public static int getConsumedRamMb() {
        //noinspection UnnecessaryLocalVariable
        int ram = (int) (Math.floor(Runtime.getRuntime().totalMemory() * 100 / 1024 / 1024) / 100);

        // The value is the runtime's total heap in whole megabytes. For 52428800 bytes: 5242880000
        // / 1024 / 1024 = 5000, then 5000 / 100 = 50, and the int cast drops any fraction.
        return ram;
    }

    public static void logBurdocksTexture(String message) {
        logBurdocksTexture(message, null);
    }

    /**
     * Static synchronized, so it shares the D.class lock with p, severe and logLiveButton. Unlike
     * log, this buffer grows whatever LOG_TO_STRING says, and a given texture is identified only
     * by its hash code.
     */
    public static synchronized void logBurdocksTexture(String message, BaseTexture texture) {
        String s = message;
        if (texture != null) {
            s += ", texture=" + texture.hashCode();
        }
        Date now = new Date();
        burdockTextureLog += TimeUtil.formatIsoTime(now) + "." + String.format(Locale.US, "%03d", now.getTime() % 1000) + " " + s + "\n";
    }

    /**
     * Appends one timestamped line per call under the D.class lock, whatever LOG_TO_STRING says.
     */
    public static synchronized void logLiveButton(String message) {
        Date now = new Date();
        liveButtonLog += TimeUtil.formatIsoTime(now) + "." + String.format(Locale.US, "%03d", now.getTime() % 1000) + " " + message + "\n";
    }

}

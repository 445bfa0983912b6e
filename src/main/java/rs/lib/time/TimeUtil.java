package rs.lib.time;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates here carry a clock reading in their fields (getHours() etc. in the device time zone): a
 * "gmt" Date shows the GMT clock, a "local" Date the clock at a place whose time zone is given in
 * hours (3.5 = GMT+3:30).
 */
public class TimeUtil {
    public static final long DAY_MS = 86400000L;
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.\\d+)?)?)?\\s*(?:Z|[+-]\\d{2}:?\\d{2})?");

    /**
     * The device's offset from GMT in minutes, and the same read back from a "Z" formatted text.
     */
    public static long timezoneOffset;
    public static long parsedTimezoneOffset;
    public static RuntimeException parsedTimezoneOffsetException;

    private static int ourLocalGmtCorrectionMinutes;
    private static Date ourDebugGmt;

    static {
        Date now = new Date();
        timezoneOffset = -now.getTimezoneOffset();
        try {
            String z = new SimpleDateFormat("Z", Locale.US).format(now);
            int sign = z.charAt(0) == '-' ? -1 : 1;
            parsedTimezoneOffset = sign * (Integer.parseInt(z.substring(1, 3)) * 60 + Integer.parseInt(z.substring(3, 5)));
        } catch (RuntimeException e) {
            parsedTimezoneOffsetException = e;
        }
    }

    public static Date clone(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /**
     * Now on the GMT clock, corrected by the server's clock difference; the debug time when set.
     */
    public static Date createGmt() {
        if (ourDebugGmt != null) return clone(ourDebugGmt);
        Date d = new Date();
        d.setTime(d.getTime() + 60000L * (d.getTimezoneOffset() + ourLocalGmtCorrectionMinutes));
        return d;
    }

    public static Date createLocalTime(float timeZone) {
        Date d = createGmt();
        d.setTime(d.getTime() + (long) (timeZone * 3600000));
        return d;
    }

    /**
     * Turns the local date into GMT in place, and returns it.
     */
    public static Date toGmt(Date local, float timeZone) {
        local.setTime(local.getTime() - (long) (timeZone * 3600000));
        return local;
    }

    public static void setDebugGmt(Date gmt) {
        ourDebugGmt = clone(gmt);
    }

    public static int getLocalGmtCorrectionMinutes() {
        return ourLocalGmtCorrectionMinutes;
    }

    public static void setLocalGmtCorrectionMinutes(int minutes) {
        ourLocalGmtCorrectionMinutes = minutes;
    }

    /**
     * Sets the date to the start of its day, in place.
     */
    public static void floorToDate(Date date) {
        date.setTime(getDateMs(date));
    }

    public static long getDateMs(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Days from b's day to a's day (a later gives a positive count).
     */
    public static long getDayDelta(Date a, Date b) {
        return Math.round((getDateMs(a) - getDateMs(b)) / (double) DAY_MS);
    }

    /**
     * The hour of the day with its fraction: 13:30 gives 13.5.
     */
    public static float getRealHour(Date date) {
        return (date.getTime() - getDateMs(date)) / 3600000f;
    }

    /**
     * Moves the date to that hour (with fraction) of its day, in place.
     */
    public static void setRealHour(Date date, float hour) {
        date.setTime(getDateMs(date) + Math.round(hour * 3600000.0));
    }

    public static float getMinuteCount(Date date) {
        return date.getTime() / 60000f;
    }

    public static Boolean isWeekend(Date date) {
        int day = date.getDay();
        return day == 0 || day == 6;
    }

    /**
     * Whether hour is in [start, end); a range that ends past midnight (22 to 6) wraps.
     */
    public static boolean isTimeInside(float hour, float start, float end) {
        if (start <= end) return hour >= start && hour < end;
        return hour >= start || hour < end;
    }

    /**
     * "2014-03-08", "2014-03-08T13:45:00", with optional seconds fraction and zone suffix (ignored).
     * null for null or another form.
     */
    public static Date parseIsoDateAndTime(String s) {
        if (s == null) return null;
        Matcher m = ISO.matcher(s.trim());
        if (!m.matches()) return null;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        return c.getTime();
    }

    public static Date parseIsoDate(String s) {
        Date d = parseIsoDateAndTime(s);
        if (d != null) floorToDate(d);
        return d;
    }

    public static String formatIsoDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String formatIsoTime(Date date) {
        return format("HH:mm:ss", date);
    }

    public static String formatIsoDateAndTime(Date date) {
        return formatIsoDateAndTime(date, Float.NaN);
    }

    /**
     * With a time zone (hours), its offset is appended: "+03:30".
     */
    public static String formatIsoDateAndTime(Date date, float timeZone) {
        String s = format("yyyy-MM-dd'T'HH:mm:ss", date);
        if (!Float.isNaN(timeZone)) {
            int minutes = Math.round(Math.abs(timeZone) * 60);
            s += String.format(Locale.US, "%s%02d:%02d", timeZone < 0 ? "-" : "+", minutes / 60, minutes % 60);
        }
        return s;
    }

    /**
     * The short week day name in the language: "Mon".
     */
    public static String formatDateShort(Date date, String lang) {
        return new SimpleDateFormat("EEE", lang == null ? Locale.getDefault() : new Locale(lang)).format(date);
    }

    private static String format(String pattern, Date date) {
        if (date == null) return null;
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static TimeFormat autoDetectSystemTimeFormat(Context context) {
        return new TimeFormat(DateFormat.is24HourFormat(context));
    }
}

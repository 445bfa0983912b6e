package rs.lib.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock texts on a 24 or 12 hour clock.
 */
public class TimeFormat {
    private final boolean myIs24Clock;

    public TimeFormat(boolean is24Clock) {
        myIs24Clock = is24Clock;
    }

    public boolean is24Clock() {
        return myIs24Clock;
    }

    /**
     * "13:05" (longFormat: "13:05:09"); on a 12 hour clock "1:05" with "pm" when showAmPm.
     */
    public String format(Date date, boolean longFormat, boolean showAmPm) {
        String pattern = (myIs24Clock ? "H:mm" : "h:mm") + (longFormat ? ":ss" : "");
        String s = new SimpleDateFormat(pattern, Locale.US).format(date);
        if (!myIs24Clock && showAmPm) s += ampm(date);
        return s;
    }

    /**
     * The hour alone on this clock: "13" or "1".
     */
    public String rawHour(Date date) {
        int h = date.getHours();
        if (!myIs24Clock) {
            h = h % 12;
            if (h == 0) h = 12;
        }
        return Integer.toString(h);
    }

    public String ampm(Date date) {
        return date.getHours() < 12 ? "am" : "pm";
    }
}

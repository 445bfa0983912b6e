/*
 * Parses the server's frame id once in the constructor and keeps both the id and its instant in
 * milliseconds. Equality and hashing use the id text alone.
 */
package yo.lib.radar.tile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One radar frame, named by the server as its UTC time, yyyyMMddHHmm.
 */
public class TimePeriod {
    private final String myId;
    private final long myTime;

    public TimePeriod(String id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        // Setting UTC makes the id read as UTC rather than as the device's local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            myTime = format.parse(id).getTime();
        } catch (ParseException e) {
            // A malformed id throws IllegalArgumentException, which loadPeriods catches.
            throw new IllegalArgumentException("Bad time period: " + id);
        }
        myId = id;
    }

    public String getId() {
        return myId;
    }

    /**
     * Local time of day, HH:mm.
     */
    public String getFormatedTimeString() {
        // No time zone is set here, so the UTC instant shows in the device's zone: an id ending
        // 1230 reads 14:30 on a device at UTC+2.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(myTime));
    }

    @Override
    public boolean equals(Object o) {
        // Compares the id strings, not the parsed instants.
        return o instanceof TimePeriod && ((TimePeriod) o).myId.equals(myId);
    }

    @Override
    public int hashCode() {
        return myId.hashCode();
    }

    @Override
    public String toString() {
        return myId;
    }
}

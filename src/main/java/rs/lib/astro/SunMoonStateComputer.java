package rs.lib.astro;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Where the sun stands at a place and GMT time (low-precision solar coordinates, within about
 * 0.1 degree).
 */
public class SunMoonStateComputer {

    public static class SunPosition {
        /**
         * Degrees above the horizon (negative below it), and from north clockwise.
         */
        public float elevation;
        public float azimuth;
    }

    private final SunPosition mySunPosition = new SunPosition();
    private double myJulianDay;

    /**
     * gmt shows the GMT clock in its fields.
     */
    public void setGmt(Date gmt) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(gmt.getYear() + 1900, gmt.getMonth(), gmt.getDate(), gmt.getHours(), gmt.getMinutes(), gmt.getSeconds());
        myJulianDay = c.getTimeInMillis() / 86400000.0 + 2440587.5;
    }

    /**
     * The result object is reused by the next call.
     */
    public SunPosition computeSunPosition(EarthPosition p) {
        double n = myJulianDay - 2451545.0;
        double l = Math.toRadians(280.460 + 0.9856474 * n);
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        double lambda = l + Math.toRadians(1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double eps = Math.toRadians(23.439 - 0.0000004 * n);
        double ra = Math.atan2(Math.cos(eps) * Math.sin(lambda), Math.cos(lambda));
        double dec = Math.asin(Math.sin(eps) * Math.sin(lambda));
        double gmstHours = 18.697374558 + 24.06570982441908 * n;
        double ha = Math.toRadians(gmstHours * 15 + p.getLongitude()) - ra;
        double lat = Math.toRadians(p.getLatitude());
        double sinEl = Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(ha);
        mySunPosition.elevation = (float) Math.toDegrees(Math.asin(sinEl));
        double az = Math.atan2(-Math.sin(ha), Math.tan(dec) * Math.cos(lat) - Math.sin(lat) * Math.cos(ha));
        mySunPosition.azimuth = (float) ((Math.toDegrees(az) + 360) % 360);
        return mySunPosition;
    }
}

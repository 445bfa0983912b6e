/*
 * Immutable latitude and longitude in degrees; SunMoonStateComputer converts them with
 * Math.toRadians.
 */
package rs.lib.astro;

public class EarthPosition {
    private final double myLatitude;
    private final double myLongitude;

    public EarthPosition(double latitude, double longitude) {
        myLatitude = latitude;
        myLongitude = longitude;
    }

    public double getLatitude() {
        return myLatitude;
    }

    public double getLongitude() {
        return myLongitude;
    }
}

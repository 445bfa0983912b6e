/*
 * Checks SunMoonStateComputer's sun position at Greenwich (latitude 51.4769, longitude 0) for two
 * instants set with setGmt, against values from solstice geometry. Elevation is checked to within
 * 0.3 and 0.5 degrees, and azimuth to within 3 degrees.
 */
package rs.lib.astro;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.time.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class SunMoonStateComputerTest {

    @Test
    public void sunElevationAtKnownPlaceAndTime() {
        SunMoonStateComputer c = new SunMoonStateComputer();
        EarthPosition greenwich = new EarthPosition(51.4769, 0);
        c.setGmt(TimeUtil.parseIsoDateAndTime("2020-06-21T12:00:00"));
        // noon at the June solstice: 90 - 51.48 + 23.44
        assertEquals(61.9f, c.computeSunPosition(greenwich).elevation, 0.3f);
        // Azimuth 180 is due south, where the sun stands at noon seen from this northern latitude.
        assertEquals(180f, c.computeSunPosition(greenwich).azimuth, 3f);
        // The position is computed for the time last passed to setGmt, so changing it changes
        // every later result.
        c.setGmt(TimeUtil.parseIsoDateAndTime("2020-12-21T00:00:00"));
        // midnight at the December solstice: -(90 - 51.48 + 23.44)
        assertEquals(-61.9f, c.computeSunPosition(greenwich).elevation, 0.5f);
    }
}

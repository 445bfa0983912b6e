/*
 * Checks the unit singletons against fixed numbers: conversions between the temperature units of
 * two named systems, a unit name shared by two aspects, and a pair of units with no conversion,
 * then formatting under a selected system and a custom system read from JSON. The selection is
 * held by the UnitManager singleton, which FreshProcess clears before each test.
 */
package rs.lib.unit;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    @Test
    public void convertsBetweenSystems() {
        UnitManager m = UnitManager.geti();
        String from = m.getUnitSystem("cwf").getUnit("temperature");
        String to = m.getUnitSystem("us").getUnit("temperature");
        // 20 in the first system's unit gives 68 in the second, and the reverse call must give
        // back 20 within 0.001.
        assertEquals(68f, UnitConverter.geti().convert(from, to, 20f), 0.001f);
        assertEquals(20f, UnitConverter.geti().convert(to, from, 68f), 0.001f);
        // "mm" is a length and a pressure; a length conversion must still be found
        assertEquals(2.5f, UnitConverter.geti().convert("mm", "cm", 25f), 0.001f);
        assertEquals(1f, UnitConverter.geti().convert("mm", "in", 25.4f), 0.001f);
        // Units of unrelated aspects have no conversion, and convert answers NaN instead of
        // throwing.
        assertTrue(Float.isNaN(UnitConverter.geti().convert("c", "mps", 1f)));
    }

    @Test
    public void formatsInSelectedSystem() throws Exception {
        UnitManager m = UnitManager.geti();
        m.selectUnitSystem("us");
        assertEquals("22 mph", m.formatAspect("wind_speed", 10, true));
        assertEquals("68", m.formatAspect("temperature", 20, false));
        m.selectUnitSystem("ru");
        // Under "ru" a positive reading gets an explicit plus sign and is rounded to the nearest
        // whole number, so 20.2 gives "+20" and -3.4 gives "-3".
        assertEquals("+20", m.formatAspect("temperature", 20.2f, false));
        assertEquals("-3", m.formatAspect("temperature", -3.4f, false));

        UnitSystem custom = m.getUnitSystem("custom");
        custom.read(new JSONObject("{\"temperature\":\"f\",\"wind_speed\":\"bogus\"}"));
        custom.apply();
        assertEquals("f", custom.getUnit("temperature"));
        // "bogus" names no known unit, so after apply wind_speed still reads "mps".
        assertEquals("mps", custom.getUnit("wind_speed"));
        JSONObject out = new JSONObject();
        custom.write(out);
        assertEquals("f", out.getString("temperature"));
        assertNull(m.getUnitSystem("nope"));
    }
}

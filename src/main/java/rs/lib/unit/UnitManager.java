package rs.lib.unit;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The unit systems and the selected one. Values handed to formatAspect() are in the "cwf" system,
 * the units of the weather model.
 */
public class UnitManager {
    private static UnitManager ourInstance;

    private final LinkedHashMap<String, UnitSystem> mySystems = new LinkedHashMap<String, UnitSystem>();
    private UnitSystem mySelected;

    public static UnitManager geti() {
        if (ourInstance == null) ourInstance = new UnitManager();
        return ourInstance;
    }

    private UnitManager() {
        // temperature, wind_speed, pressure, visibility, distance, rain_rate, snow_level
        add(new UnitSystem("cwf", new String[]{"c", "mps", "mb", "km", "km", "mm", "cm"}, false));
        add(new UnitSystem("metric", new String[]{"c", "mps", "mb", "km", "km", "mm", "cm"}, false));
        add(new UnitSystem("us", new String[]{"f", "mph", "in", "mile", "mile", "in", "in"}, false));
        add(new UnitSystem("uk", new String[]{"c", "mph", "mb", "mile", "mile", "mm", "cm"}, false));
        add(new UnitSystem("ru", new String[]{"c", "mps", "mm", "km", "km", "mm", "cm"}, true));
        add(new UnitSystem("custom", new String[]{"c", "mps", "mb", "km", "km", "mm", "cm"}, false));
        mySelected = getUnitSystem(detectUnitSystemIdForSystemLocale());
    }

    private void add(UnitSystem us) {
        mySystems.put(us.getId(), us);
    }

    /**
     * null for an unknown id.
     */
    public UnitSystem getUnitSystem(String id) {
        return mySystems.get(id);
    }

    public UnitSystem getUnitSystem() {
        return mySelected;
    }

    public void selectUnitSystem(String id) {
        UnitSystem us = mySystems.get(id);
        if (us == null) throw new RuntimeException("Unknown unit system, id=" + id);
        mySelected = us;
    }

    public String detectUnitSystemIdForSystemLocale() {
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) return "us";
        if ("GB".equals(country)) return "uk";
        if ("RU".equals(country) || "BY".equals(country) || "UA".equals(country) || "KZ".equals(country)) return "ru";
        return "metric";
    }

    /**
     * The value (in cwf units) in the selected system's unit for the aspect, rounded for display,
     * with "+" for a positive temperature where the system shows it, and the unit postfix if asked.
     */
    public String formatAspect(String aspect, float value, boolean withUnit) {
        String from = getUnitSystem("cwf").getUnit(aspect);
        String to = mySelected.getUnit(aspect);
        float v = from.equals(to) ? value : UnitConverter.geti().convert(from, to, value);
        if (Float.isNaN(v)) return "?";
        BigDecimal d = new BigDecimal(v).setScale(Units.getFractionDigits(to), BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (d.signum() == 0) d = BigDecimal.ZERO;
        String s = d.toPlainString();
        if (mySelected.showPlusSign() && "temperature".equals(aspect) && d.signum() > 0) s = "+" + s;
        if (withUnit) s += " " + Units.getPostfix(to);
        return s;
    }
}

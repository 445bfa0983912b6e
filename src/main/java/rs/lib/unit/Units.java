package rs.lib.unit;

import java.util.HashMap;

import rs.lib.locale.RsLocale;

public class Units {
    private static final HashMap<String, String> ourPostfixes = new HashMap<String, String>();

    static {
        String[] a = {"c", "\u00B0C", "f", "\u00B0F", "mps", "m/s", "kph", "km/h", "mph", "mph", "kn", "kn",
                "mb", "mb", "hpa", "hPa", "mm", "mm", "in", "in", "cm", "cm", "m", "m", "km", "km", "mile", "mi", "ft", "ft"};
        for (int i = 0; i < a.length; i += 2) ourPostfixes.put(a[i], a[i + 1]);
    }

    public static String getPostfix(String unit) {
        String s = ourPostfixes.get(unit);
        return RsLocale.get(s != null ? s : unit);
    }

    /**
     * Digits shown after the point for a value in the unit.
     */
    public static int getFractionDigits(String unit) {
        if ("in".equals(unit)) return 2;
        if ("mm".equals(unit) || "cm".equals(unit) || "km".equals(unit) || "mile".equals(unit)) return 1;
        return 0;
    }
}

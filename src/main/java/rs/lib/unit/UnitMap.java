package rs.lib.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unit groups for UnitConverter: in each group a unit maps to its linear relation to the group's
 * base unit, or to "base" for the base unit itself. A unit may sit in several groups ("mm" and
 * "in" are lengths and pressures).
 */
public class UnitMap {

    public static class Unit {
        private final double myFactor;
        private final double myOffset;

        /**
         * value = base * factor + offset.
         */
        public Unit(double factor, double offset) {
            myFactor = factor;
            myOffset = offset;
        }

        public double toBase(Float value) {
            return (value - myOffset) / myFactor;
        }

        public double fromBase(Float value) {
            return value * myFactor + myOffset;
        }
    }

    private static UnitMap ourInstance;

    private final HashMap<String, Map<String, Object>> myGroups = new HashMap<String, Map<String, Object>>();
    private final HashMap<String, List<String>> myUnitGroups = new HashMap<String, List<String>>();

    public static UnitMap geti() {
        if (ourInstance == null) ourInstance = new UnitMap();
        return ourInstance;
    }

    private UnitMap() {
        Map<String, Object> g = group("temperature", "c");
        g.put("f", new Unit(1.8, 32));
        g = group("speed", "mps");
        g.put("kph", new Unit(3.6, 0));
        g.put("mph", new Unit(3600 / 1609.344, 0));
        g.put("kn", new Unit(3600 / 1852.0, 0));
        g = group("pressure", "mb");
        g.put("hpa", new Unit(1, 0));
        g.put("mm", new Unit(0.750062, 0));
        g.put("in", new Unit(0.750062 / 25.4, 0));
        g = group("length", "mm");
        g.put("cm", new Unit(0.1, 0));
        g.put("in", new Unit(1 / 25.4, 0));
        g = group("distance", "m");
        g.put("km", new Unit(0.001, 0));
        g.put("mile", new Unit(1 / 1609.344, 0));
        g.put("ft", new Unit(1 / 0.3048, 0));
        for (Map.Entry<String, Map<String, Object>> e : myGroups.entrySet()) {
            for (String unit : e.getValue().keySet()) {
                List<String> list = myUnitGroups.get(unit);
                if (list == null) myUnitGroups.put(unit, list = new ArrayList<String>());
                list.add(e.getKey());
            }
        }
    }

    private Map<String, Object> group(String id, String base) {
        Map<String, Object> g = new HashMap<String, Object>();
        g.put(base, "base");
        myGroups.put(id, g);
        return g;
    }

    /**
     * Ids of the groups that hold the unit; null for an unknown unit.
     */
    public List<String> getUnitGroups(String unit) {
        return myUnitGroups.get(unit);
    }

    public Map<String, Object> getGroup(String id) {
        return myGroups.get(id);
    }
}

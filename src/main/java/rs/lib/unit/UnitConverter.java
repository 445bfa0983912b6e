/*
 * Converts a float between two units by looking up, through UnitMap, the groups that the source
 * unit belongs to and passing the value through each group's base unit. convert tries those groups
 * in order, and convertInGroup maps the value into the base with the source unit's entry and back
 * out with the target unit's entry. A group entry equal to "base" means no step is needed for that
 * side. One lazily created instance is shared through geti.
 */
package rs.lib.unit;

import java.util.List;
import java.util.Map;

import rs.lib.D;

public final class UnitConverter {
    private static UnitConverter ourInstance;

    /**
     * Only logs when an instance already exists; construction still goes ahead.
     */
    private UnitConverter() {
        if (ourInstance != null) {
            D.severe("UnitConverter() called for the second time");
        }
    }

    /**
     * A NaN input returns NaN at once, and a null group list throws. If no group gives a non-NaN
     * value, NaN is returned.
     */
    public Float convert(String fromUnit, String toUnit, float value){
        if (Float.isNaN(value)){
            return Float.NaN;
        }
        Float result = Float.NaN;
        List <String> groups = UnitMap.geti().getUnitGroups(fromUnit);
        if (groups == null){
            throw new RuntimeException("groups is null, from=" + fromUnit + ", to=" + toUnit);
        }
        for (String groupId: groups) {
            Map<String, Object> group = UnitMap.geti().getGroup(groupId);
            if (group == null) {
                continue;
            }
            result = convertInGroup(group, fromUnit, toUnit, value);
            // The first group that holds both units gives the result.
            if (!Float.isNaN(result)){
                break;
            }
        }
        return result;
    }

    /**
     * NaN comes back when either unit is absent from this group. This is how convert tells that a
     * group does not apply.
     */
    public Float convertInGroup(Map<String, Object> group, String fromUnit, String toUnit, Float value){
        Object from = group.get(fromUnit);
        if (from == null) {
            value = Float.NaN;
        } else {
            if (! ((from instanceof String) && "base".equals(from))) {
                value = (float) ((UnitMap.Unit) from).toBase(value);
            }
            Object to = group.get(toUnit);
            if (to == null) {
                value = Float.NaN;
            } else if (!(to instanceof String) && !"base".equals(to)) {
                value = (float) ((UnitMap.Unit) to).fromBase(value);
            }
        }
        return value;
    }

    /**
     * Creates the instance on the first call and hands back that same one afterwards.
     */
    public static UnitConverter geti(){
        if (ourInstance == null){
            ourInstance = new UnitConverter();
        }
        return ourInstance;
    }
}

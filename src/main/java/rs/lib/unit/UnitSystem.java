package rs.lib.unit;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which unit each aspect ("temperature", "wind_speed", "pressure", "visibility", "distance",
 * "rain_rate", "snow_level") is shown in.
 */
public class UnitSystem {
    public static final String[] ASPECTS = {"temperature", "wind_speed", "pressure", "visibility", "distance", "rain_rate", "snow_level"};

    private final String myId;
    private final HashMap<String, String> myUnits = new HashMap<String, String>();
    private final String[] myDefaults;
    private final boolean myShowPlusSign;

    /**
     * units in the order of ASPECTS.
     */
    public UnitSystem(String id, String[] units, boolean showPlusSign) {
        myId = id;
        myDefaults = units;
        myShowPlusSign = showPlusSign;
        for (int i = 0; i < ASPECTS.length; i++) myUnits.put(ASPECTS[i], units[i]);
    }

    public String getId() {
        return myId;
    }

    public String getUnit(String aspect) {
        return myUnits.get(aspect);
    }

    public void setUnit(String aspect, String unit) {
        myUnits.put(aspect, unit);
    }

    /**
     * Shows "+" before positive temperatures (and then no degree sign).
     */
    public boolean showPlusSign() {
        return myShowPlusSign;
    }

    public void read(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String aspect = keys.next();
            myUnits.put(aspect, json.optString(aspect, null));
        }
    }

    public void write(JSONObject json) throws JSONException {
        for (String aspect : ASPECTS) json.put(aspect, myUnits.get(aspect));
    }

    /**
     * Puts the default unit back for each aspect whose unit is unknown.
     */
    public void apply() {
        for (int i = 0; i < ASPECTS.length; i++) {
            String unit = myUnits.get(ASPECTS[i]);
            if (unit == null || UnitMap.geti().getUnitGroups(unit) == null) myUnits.put(ASPECTS[i], myDefaults[i]);
        }
        myUnits.keySet().retainAll(java.util.Arrays.asList(ASPECTS));
    }
}

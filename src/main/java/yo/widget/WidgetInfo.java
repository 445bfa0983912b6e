/*
 * Holds one widget's settings and converts them to and from a JSON object with the keys id,
 * providerId, locationId and backgroundAlpha.
 */
package yo.widget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One home screen widget: its app widget id, provider kind, location and background opacity.
 */
public class WidgetInfo {
    public int id;
    public int providerId;
    public String locationId;
    public float backgroundAlpha = 0.4f;

    public WidgetInfo(int id, int providerId, String locationId) {
        this.id = id;
        this.providerId = providerId;
        this.locationId = locationId;
    }

    public static WidgetInfo readJson(JSONObject json) throws JSONException {
        // id and providerId are required and throw if missing. A missing locationId reads as null.
        WidgetInfo info = new WidgetInfo(json.getInt("id"), json.getInt("providerId"), json.optString("locationId", null));
        // A missing opacity reads as 0.4, the same as the field's default.
        info.backgroundAlpha = (float) json.optDouble("backgroundAlpha", 0.4);
        return info;
    }

    public void writeJson(JSONObject json) throws JSONException {
        json.put("id", id);
        json.put("providerId", providerId);
        // org.json drops a key put with null, so a null location is left out and reads back as
        // null.
        json.put("locationId", locationId);
        json.put("backgroundAlpha", backgroundAlpha);
    }
}

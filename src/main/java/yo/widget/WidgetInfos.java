/*
 * Holds the widget infos in an ordered list, found by id, and converts them to and from a "widget"
 * JSON array in the given object.
 */
package yo.widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The widget infos kept in the options under "widgets".
 */
public class WidgetInfos {
    private ArrayList<WidgetInfo> myInfos = new ArrayList<WidgetInfo>();

    /**
     * A linear search that returns the first info with the id, or null when there is none.
     */
    public WidgetInfo get(int id) {
        for (WidgetInfo info : myInfos) {
            if (info.id == id) return info;
        }
        return null;
    }

    public void add(WidgetInfo info) {
        myInfos.add(info);
    }

    public void remove(int id) {
        WidgetInfo info = get(id);
        // Removes only the first info with the id. An unknown id does nothing.
        if (info != null) myInfos.remove(info);
    }

    public ArrayList<WidgetInfo> getAll() {
        // Returns the live list itself, so changes made by callers change these infos.
        return myInfos;
    }

    /**
     * The opacity of the widget configured last.
     */
    public float getBackgroundAlpha() {
        // Uses insertion order. For example, infos added with 0.4 then 0.7 give 0.7. An empty list
        // gives 0.4.
        return myInfos.isEmpty() ? 0.4f : myInfos.get(myInfos.size() - 1).backgroundAlpha;
    }

    public void readJson(JSONObject json) throws JSONException {
        // Cleared first, so a read replaces the infos rather than adding to them.
        myInfos.clear();
        JSONArray array = json.optJSONArray("widget");
        // A missing array leaves the list empty. A bad element throws part-way through, keeping
        // the infos read before it.
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            myInfos.add(WidgetInfo.readJson(array.getJSONObject(i)));
        }
    }

    public void writeJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        for (WidgetInfo info : myInfos) {
            JSONObject child = new JSONObject();
            info.writeJson(child);
            array.put(child);
        }
        json.put("widget", array);
    }
}

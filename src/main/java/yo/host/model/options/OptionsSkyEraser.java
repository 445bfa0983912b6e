/*
 * Records which sky-eraser tutorials are finished as boolean attributes under the "skyEraser" node
 * of the options JSON, and copies that set to and from an Android Bundle. Every accessor goes
 * through getNode, which picks read or write options with Options.geti(write) and passes the same
 * flag to JsonUtil.getJson.
 */
package yo.host.model.options;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

public class OptionsSkyEraser {
    private static final String SKY_ERASER = "skyEraser";

    /**
     * When write is true this also invalidates the write options, so a caller that fetches the
     * node for writing marks the options changed even if it then writes nothing.
     */
    private static JSONObject getNode(boolean write) {
        JSONObject result = JsonUtil.getJson(Options.geti(write).getJson(), SKY_ERASER, write);
        if (write) {
            Options.getWrite().invalidate();
        }
        return result;
    }

    public void setFinished(String tutorialId) {
        JsonUtil.setAttribute(getNode(true), tutorialId, true);
        Options.getWrite().invalidate();
    }

    public boolean isFinished(String tutorialId) {
        JSONObject node = getNode(true);
        return JsonUtil.getBoolean(node, tutorialId, false);
    }

    /**
     * Only keys that JsonUtil.getBoolean reads as true (default false) are returned, in the order
     * of the node's key iterator; an empty node gives an empty list.
     */
    public List<String> getFinishedTutorials() {
        JSONObject node = getNode(true);
        List<String> list = new ArrayList<>();
        Iterator<String> keys = node.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean value = JsonUtil.getBoolean(node, key, false);
            if (value) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * Each finished id maps to true, so an empty list gives an empty Bundle.
     */
    public Bundle getParams() {
        List<String> list = getFinishedTutorials();
        Bundle result = new Bundle();
        for (String id : list) {
            result.putBoolean(id, true);
        }
        return result;
    }

    /**
     * Only adds entries: ids that are false or absent in the Bundle are not cleared from the
     * options, and each true id invalidates the options again through setFinished.
     */
    public void saveParams(Bundle result) {
        Set<String> keys = result.keySet();
        for (String id: keys) {
            boolean value = result.getBoolean(id, false);
            if (value) {
                setFinished(id);
            }
        }
    }
}

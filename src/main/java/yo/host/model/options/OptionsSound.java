/*
 * Reads and writes the sound volume under the "sound" node of the options JSON, using
 * defaultVolume when no volume is stored.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

public class OptionsSound {
    public static float defaultVolume = 0.5f;

    public static float getVolume() {
        JSONObject node = getNode(false);
        float result;
        // The older format keeps only an "enabled" flag, which maps to 0.1 when true and 0
        // otherwise; once setVolume writes "volume", this branch is no longer taken.
        if (node != null && node.has("enabled") && !node.has("volume")) {
            // if old settings format still used
            result = JsonUtil.getBoolean(node, "enabled", false) ? 0.1f : 0f;
        } else {
            result = JsonUtil.getFloat(node, "volume", defaultVolume);
        }
        return result;
    }

    public static void setVolume(float value) {
        JsonUtil.setAttribute(getNode(true), "volume", value);
        Options.getWrite().invalidate();
    }

    private static JSONObject getNode(boolean write) {
        JSONObject result = JsonUtil.getJson(Options.geti(write).getJson(), "sound", write);
        if (write) {
            Options.getWrite().invalidate();
        }
        return result;
    }
}

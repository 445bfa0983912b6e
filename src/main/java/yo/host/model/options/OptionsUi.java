/*
 * Keeps UI visibility flags in the options JSON: the HUD under "ui/hud", one flag per component
 * under "ui/<name>", and a "b" attribute on the "ui" node. Reads default to true when no flag is
 * stored, and each setter invalidates the write options after writing.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

public class OptionsUi {
    public static boolean isFullHud() {
        JSONObject node = getHudNode(false);
        return JsonUtil.getBoolean(node, "visible", true);
    }

    public static void setFullHud(boolean value) {
        JsonUtil.setAttribute(getHudNode(true), "visible", value);
        Options.getWrite().invalidate();
    }

    /**
     * Reads straight from Options.getRead with write false, so a component named "hud" shares its
     * flag with isFullHud.
     */
    public static boolean isComponentVisible(String name) {
        String path = "ui/" + name;
        JSONObject node = JsonUtil.getJson(Options.getRead().getJson(), path, false);
        return JsonUtil.getBoolean(node, "visible", true);
    }

    public static void setComponentVisible(String name, boolean value) {
        String path = "ui/" + name;
        JSONObject node = JsonUtil.getJson(Options.getWrite().getJson(), path, true);
        JsonUtil.setAttribute(node, "visible", value);
        Options.getWrite().invalidate();
    }

    /**
     * Unlike getNode, this never invalidates, so setFullHud relies on its own invalidate call
     * after writing.
     */
    private static JSONObject getHudNode(boolean write) {
        String path = "ui/hud";
        return JsonUtil.getJson(Options.geti(write).getJson(), path, write);
    }

    /**
     * Writes the flag onto the "ui" node itself, next to the per-component child nodes.
     */
    public static void setB(boolean b) {
        JsonUtil.setAttribute(getNode(true), "b", b);
        Options.getWrite().invalidate();
    }

    private static JSONObject getNode(boolean write) {
        JSONObject result = JsonUtil.getJson(Options.geti(write).getJson(), "ui", write);
        if (write) {
            Options.getWrite().invalidate();
        }
        return result;
    }
}

/*
 * Reads and writes a "visible" flag in the "wallpaper/inspector" object of the shared Options
 * JSON, which defaults to false. Writing creates the path and invalidates the write Options
 * without saving them.
 */
package yo.wallpaper.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.host.model.options.Options;

public class OptionsWallpaperInspector {

	public static boolean isVisible () {
		return JsonUtil.getBoolean(getNode(false), "visible", false);
	}

	public static void setVisible(boolean value) {
		JsonUtil.setAttribute(getNode(true), "visible", value);
		Options.getWrite().invalidate();
	}

	private static JSONObject getNode(boolean isWrite) {
		JSONObject baseNode = Options.geti(isWrite).getJson();
		JSONObject wallpaperNode = JsonUtil.getJson(baseNode, "wallpaper/inspector", isWrite);
		if (isWrite) Options.getWrite().invalidate();
		return wallpaperNode;
	}
}

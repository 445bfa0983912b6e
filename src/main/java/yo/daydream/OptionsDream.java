/*
 * Static accessors for daydream options, kept in the shared Options JSON under a "dream" node,
 * with the sound settings in a nested "sound" node. Getters pass write=false, and missing keys
 * read as 0 or false. Setters pass write=true and then invalidate the write options, so a later
 * apply call persists the change.
 */
package yo.daydream;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.host.model.options.Options;

public class OptionsDream {

	public static float getSoundVolume(){
		JSONObject sound = getSoundNode(false);
		return JsonUtil.getFloat(sound, "volume", 0);
	}

	public static void setSoundVolume(float value) {
		JSONObject sound = getSoundNode(true);
		JsonUtil.setAttribute(sound, "volume", value);
		Options.getWrite().invalidate();
	}

	public static void setFullscreen(boolean value) {
		JsonUtil.setAttribute(getNode(true), "fullscreen", value);
		Options.getWrite().invalidate();
	}

	public static boolean isFullscreen() {
		return JsonUtil.getBoolean(getNode(false), "fullscreen", false);
	}

	public static void setNightMode(boolean value) {
		JsonUtil.setAttribute(getNode(true), "nightMode", value);
		Options.getWrite().invalidate();
	}

	public static boolean isNightMode() {
		return JsonUtil.getBoolean(getNode(false), "nightMode", false);
	}

	//region private methods

	private static JSONObject getSoundNode(boolean write) {
		// The same write flag selects how both the dream node and its sound child are fetched.
		return JsonUtil.getJson(getNode(write), "sound", write);
	}

	private static JSONObject getNode(boolean write) {
		// Options.geti(write) picks the read or write options instance, and the flag is also
		// passed to JsonUtil.getJson.
		return JsonUtil.getJson(Options.geti(write).getJson(), "dream", write);
	}

	//endregion
}

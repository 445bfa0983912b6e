/*
 * Static accessors for the "wallpaper" object in the shared Options JSON, with nested "parallax",
 * "shift" and "sound" objects. Getters fetch nodes without creating them and supply a default when
 * a key is absent. Setters fetch with creation enabled, write the attribute and invalidate the
 * write Options. Nothing here calls apply, so callers must save, as the settings fragment does
 * with Options.getWrite().apply().
 */
package yo.wallpaper.model.options;

import org.json.JSONObject;

import rs.lib.android.LaunchBarSizeDetector;
import rs.lib.json.JsonUtil;
import rs.lib.util.RsUtil;

import yo.host.model.HostModel;
import yo.host.model.options.Options;

public class OptionsWallpaper {

	public static void setSelectedLandscape (String value) {
		JSONObject node = getNode(true);
		String currentValue = JsonUtil.getAttribute(node, "selectedLandscapeId");
		// When the value changes away from a "picture." landscape, that picture landscape is
		// deleted. The new value is written either way.
		if (!RsUtil.equal(currentValue, value)) {
			// clean up old custom landscape
			if (currentValue != null && currentValue.startsWith("picture.")) HostModel.deletePictureLandscape(currentValue);
		}
		JsonUtil.setAttribute(node, "selectedLandscapeId", value);
		Options.getWrite().invalidate();
	}

	public static String getSelectedLandscape () {
		JSONObject node = getNode(false);
		// Returns null when nothing is selected, which the settings screen shows as the home
		// location's default landscape.
		return JsonUtil.getAttribute(node, "selectedLandscapeId", null);
	}

	public static void setDynamicMode(boolean value) {
		JsonUtil.setAttribute(getNode(true), "dynamic", value);
		Options.getWrite().invalidate();
	}

	public static boolean isDynamicMode () {
		// Animations default to on when the key is absent.
		return JsonUtil.getBoolean(getNode(false), "dynamic", true);
	}

	public static boolean isParallaxEnabled() {
		JSONObject parallax = JsonUtil.getJson(getNode(false), "parallax");
		return JsonUtil.getBoolean(parallax, "enabled", false);
	}

	public static void setParallaxEnabled(boolean value) {
		JsonUtil.setAttribute(JsonUtil.getJson(getNode(true), "parallax", true), "enabled", value);
		Options.getWrite().invalidate();
	}

	public static float getSoundVolume() {
		JSONObject node = getSoundNode(false);
		float volume;
		// A sound node holding only an "enabled" flag maps to volume 0.1 when true and 0 when
		// false. Once setSoundVolume writes "volume", that stored value is used, and the default
		// is 0.
		if (node != null && node.has("enabled") && !node.has("volume")) {
			boolean enabled = JsonUtil.getBoolean(node, "enabled", false);
			volume = enabled ? 0.1f : 0;
		}
		else {
			volume = JsonUtil.getFloat(node, "volume", 0);
		}
		return volume;
	}

	public static void setShiftEnabled(boolean value) {
		JsonUtil.setAttribute(getShiftNode(true), "enabled", value);
		Options.getWrite().invalidate();
	}

	public static boolean isShiftEnabled() {
		// When no value is stored, the default follows the launch bar detector's isHardCover().
		return JsonUtil.getBoolean(getShiftNode(false), "enabled", LaunchBarSizeDetector.geti().isHardCover());
	}

	public static void setShiftPixels(int value) {
		JsonUtil.setAttribute(getShiftNode(true), "px", value);
		Options.getWrite().invalidate();
	}

	public static int getShiftPixels() {
		// Returns -1 when no pixel count is stored.
		return JsonUtil.getInt(getShiftNode(false), "px", -1);
	}

	public static void setSoundVolume(float value) {
		JsonUtil.setAttribute(getSoundNode(true), "volume", value);
		Options.getWrite().invalidate();
	}

	public static boolean isShowWidgetsBox() {
		JSONObject node = getNode(false);
		return JsonUtil.getBoolean(node, "showWidgetsBox", true);
	}

	public static void setShowWidgetsBox(boolean value) {
		JSONObject node = getNode(true);
		JsonUtil.setAttribute(node, "showWidgetsBox", value);
		Options.getWrite().invalidate();
	}
	
	public static boolean wereWidgetsOffered() {
		JSONObject node = getNode(false);
		return JsonUtil.getBoolean(node, "wereWidgetsOffered", false);
	}

	public static void setWereWidgetsOffered(boolean value) {
		JSONObject node = getNode(true);
		JsonUtil.setAttribute(node, "wereWidgetsOffered", value);
		Options.getWrite().invalidate();
	}

	public static boolean isCentered () {
		JSONObject node = getNode(false);
		return JsonUtil.getBoolean(node, "centered", false);
	}

	public static void setCentered(boolean value) {
		JSONObject node = getNode(true);
		JsonUtil.setAttribute(node, "centered", value);
		Options.getWrite().invalidate();
	}

	public static boolean isDarkGlass () {
		JSONObject node = getNode(false);
		return JsonUtil.getBoolean(node, "darkGlass", false);
	}

	public static void setDarkGlass(boolean value) {
		JSONObject node = getNode(true);
		JsonUtil.setAttribute(node, "darkGlass", value);
		Options.getWrite().invalidate();
	}


	/**
	 * With isWrite true, missing "wallpaper" and "shift" objects are created along the way.
	 */
	private static JSONObject getShiftNode(boolean isWrite) {
		return JsonUtil.getJson(getNode(isWrite), "shift", isWrite);
	}

	private static JSONObject getSoundNode(boolean isWrite) {
		return JsonUtil.getJson(getNode(isWrite), "sound", isWrite);
	}

	private static JSONObject getNode(boolean isWrite) {
		JSONObject baseNode = Options.geti(isWrite).getJson();
		JSONObject wallpaperNode = JsonUtil.getJson(baseNode, "wallpaper", isWrite);
		// Fetching for write marks the write Options as changed before any value is set.
		if (isWrite) Options.getWrite().invalidate();
		return wallpaperNode;
	}
}

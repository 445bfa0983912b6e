/*
 * Holds a node's precipitation mode and intensity strings, read by reflectJson and copied by
 * assign, and answers which kinds of precipitation fall.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoString;

/**
 * Precipitation of a weather node {"mode": rain|snow|hail|mixed, "intensity":
 * unknown|light|regular|heavy}; no mode means none.
 */
public class Precipitation {
	public YoString mode = new YoString();
	public YoString intensity = new YoString();

	public void reflectJson(JSONObject node) {
		mode.value = JsonUtil.getAttribute(node, "mode");
		intensity.value = JsonUtil.getAttribute(node, "intensity");
	}

	public boolean isRain() {
		// A mixed mode makes isRain and isSnow both true.
		return "rain".equals(mode.value) || "mixed".equals(mode.value);
	}

	public boolean isSnow() {
		return "snow".equals(mode.value) || "mixed".equals(mode.value);
	}

	public boolean isHail() {
		return "hail".equals(mode.value);
	}

	public void assign(Precipitation p) {
		mode.value = p.mode.value;
		intensity.value = p.intensity.value;
	}
}

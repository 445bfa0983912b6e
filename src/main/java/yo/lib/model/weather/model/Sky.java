/*
 * Reads its four parts from sub-nodes of a weather node and copies them in assign. When the node
 * gives no description, updateDescription builds an id, and every id it can build is a key of
 * SkyDescriptionLocale's text table.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoString;

/**
 * Clouds (clear|fair|partlyCloudy|mostlyCloudy|overcast), precipitation, thunderstorm and a sky
 * description id (see SkyDescriptionLocale).
 */
public class Sky {
	public YoString clouds = new YoString();
	public YoString description = new YoString();
	public YoString thunderstorm = new YoString();
	public Precipitation precipitation = new Precipitation();

	public void reflectJson(JSONObject node) {
		clouds.reflectJson(JsonUtil.getJson(node, "clouds"));
		description.reflectJson(JsonUtil.getJson(node, "description"));
		thunderstorm.reflectJson(JsonUtil.getJson(node, "thunderstorm"));
		precipitation.reflectJson(JsonUtil.getJson(node, "precipitation"));
	}

	public boolean isOvercast() {
		return "overcast".equals(clouds.value);
	}

	/**
	 * The description id when the node gives none: thunderstorm, else the precipitation
	 * ("lightRain", "snow", "heavyHail"...), else the clouds.
	 */
	void updateDescription() {
		// A description given by the node is kept as it is.
		if (description.value != null) return;
		if (thunderstorm.have()) description.value = "thunderstorm";
		else if (precipitation.mode.have()) {
			String mode = precipitation.mode.value;
			String intensity = precipitation.intensity.value;
			// Only light and heavy add a prefix: mode "rain" with intensity "heavy" gives
			// "heavyRain", while "regular" or "unknown" leave "rain".
			if ("light".equals(intensity) || "heavy".equals(intensity)) mode = intensity + Character.toUpperCase(mode.charAt(0)) + mode.substring(1);
			description.value = mode;
		}
		else description.value = clouds.value;
	}

	public void assign(Sky s) {
		clouds.value = s.clouds.value;
		// Values are copied into this object's own YoString fields rather than the fields being
		// shared.
		description.value = s.description.value;
		thunderstorm.value = s.thunderstorm.value;
		precipitation.assign(s.precipitation);
	}
}

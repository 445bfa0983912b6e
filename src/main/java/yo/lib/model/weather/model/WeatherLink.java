package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The data provider's page for the weather shown: {"url": ..., "text": ...}.
 */
public class WeatherLink {
	public String url;
	public String text;

	public void readJson(JSONObject json) {
		url = JsonUtil.getAttribute(json, "url");
		text = JsonUtil.getAttribute(json, "text");
	}
}

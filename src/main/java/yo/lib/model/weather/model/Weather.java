package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

import yo.lib.model.yodata.YoDate;
import yo.lib.model.yodata.YoNumber;

/**
 * Weather at one time: reflectJson() reads a weather node (the current weather or one forecast
 * interval), apply() works out what the node leaves out (feels-like temperature, description).
 * Temperatures in Celsius, wind in m/s, pressure in hPa.
 */
public class Weather {
	/** current weather older than this is expired */
	public static final long EXPIRATION_MS = 3 * 3600 * 1000;

	public boolean have;
	public YoNumber temperature = new YoNumber();
	public YoNumber feelsLikeTemperature = new YoNumber();
	public Sky sky = new Sky();
	public Wind wind = new Wind();
	public Pressure pressure = new Pressure();
	public YoDate updateTime = new YoDate();

	public void reflectJson(JSONObject json) {
		have = json != null && (json.has("temperature") || json.has("sky"));
		temperature.reflectJson(JsonUtil.getJson(json, "temperature"));
		feelsLikeTemperature.reflectJson(JsonUtil.getJson(json, "feelsLike"));
		sky.reflectJson(JsonUtil.getJson(json, "sky"));
		wind.reflectJson(JsonUtil.getJson(json, "wind"));
		pressure.reflectJson(JsonUtil.getJson(json, "pressure"));
		String time = JsonUtil.getAttribute(json, "updateTime");
		updateTime.value = time == null ? null : TimeUtil.parseIsoDateAndTime(time);
	}

	/**
	 * Feels-like falls back to the wind chill (at or below 10 C with wind over 4.8 km/h), else to
	 * the temperature; its safeValue is 0 when no temperature is known at all.
	 */
	public void apply() {
		float t = temperature.value;
		if (Float.isNaN(feelsLikeTemperature.value) && !Float.isNaN(t)) {
			float v = wind.speed.value * 3.6f;
			if (t <= 10 && v > 4.8f) {
				double p = Math.pow(v, 0.16);
				feelsLikeTemperature.setValue((float)(13.12 + 0.6215 * t - 11.37 * p + 0.3965 * t * p));
			}
			else feelsLikeTemperature.setValue(t);
		}
		feelsLikeTemperature.safeValue = Float.isNaN(feelsLikeTemperature.value) ? 0 : feelsLikeTemperature.value;
		sky.updateDescription();
	}

	public boolean isExpired() {
		return updateTime.value != null && TimeUtil.createGmt().getTime() - updateTime.value.getTime() > EXPIRATION_MS;
	}

	public void assign(Weather w) {
		have = w.have;
		temperature.assign(w.temperature);
		feelsLikeTemperature.assign(w.feelsLikeTemperature);
		sky.assign(w.sky);
		wind.assign(w.wind);
		pressure.assign(w.pressure);
		updateTime.value = w.updateTime.value;
	}

	public void clear() {
		assign(new Weather());
	}

	@Override
	public String toString() {
		return have ? "t=" + temperature.value + ", sky=" + sky.description.value + ", wind=" + wind.speed.value : "no weather";
	}
}

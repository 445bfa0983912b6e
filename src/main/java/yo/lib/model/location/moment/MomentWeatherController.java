package yo.lib.model.location.moment;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.time.TimeUtil;

import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.model.Weather;

/**
 * Puts the weather of the moment into MomentModel.weather: the current weather near now, else the
 * forecast at the moment, nothing past the limited day count (-1 for no limit); a debug weather
 * node replaces both.
 */
public class MomentWeatherController {
	/** how far from now the current weather still counts */
	private static final long CURRENT_RANGE_MS = 3600000;

	private MomentModel myModel;
	private JSONObject myDebugWeather;
	private int myLimitedDaysCount = -1;

	MomentWeatherController(MomentModel model) {
		myModel = model;
	}

	/**
	 * A weather node as JSON text to show instead of the real weather; null for the real one.
	 */
	public void setDebugWeather(String json) {
		try {
			myDebugWeather = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		myModel.requestDelta().weather = true;
		myModel.apply();
	}

	public void setLimitedDaysCount(int count) {
		myLimitedDaysCount = count;
		myModel.requestDelta().weather = true;
		myModel.apply();
	}

	void update() {
		Weather w = myModel.weather;
		if (myDebugWeather != null) {
			w.reflectJson(myDebugWeather);
			w.apply();
			return;
		}
		LocationWeather lw = myModel.location.weather;
		long gmt = myModel.moment.getGmt().getTime();
		long now = TimeUtil.createGmt().getTime();
		if (myLimitedDaysCount >= 0 && gmt > now + myLimitedDaysCount * 86400000L) {
			w.clear();
			return;
		}
		Weather current = lw.current.weather;
		boolean isNow = myModel.moment.isLive() || Math.abs(gmt - now) < CURRENT_RANGE_MS;
		Weather forecast = lw.forecast.findWeatherForGmt(new Date(gmt));
		if (isNow && current.have || forecast == null && myModel.moment.isLive()) w.assign(current);
		else if (forecast != null) w.assign(forecast);
		else w.clear();
	}
}

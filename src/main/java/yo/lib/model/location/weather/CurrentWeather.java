/*
 * Wraps a location's MetarCurrentWeather, keeping the Weather it returns at construction and
 * passing reload and auto-update switching through to it.
 */
package yo.lib.model.location.weather;

import yo.lib.model.location.Location;
import yo.lib.model.weather.model.Weather;

/**
 * Current weather of a location, kept by its MetarCurrentWeather.
 */
public class CurrentWeather {
	public MetarCurrentWeather metar;
	public Weather weather;

	public CurrentWeather(Location location) {
		metar = new MetarCurrentWeather(location);
		weather = metar.getWeather();
	}

	public void reload(boolean force) {
		metar.reload(force);
	}

	public void setAutoUpdate(boolean value) {
		metar.getAutoUpdater().setEnabled(value);
	}
}

/*
 * Pairs a location's current and forecast weather and forwards location changes and disposal to
 * both. Disposal unsubscribes the forecast from WeatherManager.
 */
package yo.lib.model.location.weather;

import yo.lib.model.location.Location;

public class LocationWeather {
	public CurrentWeather current;
	public ForecastWeather forecast;

	public LocationWeather(Location location) {
		current = new CurrentWeather(location);
		forecast = new ForecastWeather(location);
	}

	public void onLocationChange() {
		current.metar.onLocationChange();
		forecast.onLocationChange();
	}

	public void dispose() {
		current.metar.dispose();
		forecast.dispose();
	}
}

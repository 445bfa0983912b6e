package yo.lib.model.location.weather;

import java.util.Date;

import yo.lib.model.weather.model.Weather;

/**
 * One forecast interval, GMT start to end, linked to the next one.
 */
public class WeatherPoint {
	private Date myStart;
	private Date myEnd;
	private Weather myWeather;
	WeatherPoint next;

	public WeatherPoint(Date start, Date end, Weather weather) {
		myStart = start;
		myEnd = end;
		myWeather = weather;
	}

	public Date getStart() {
		return myStart;
	}

	public Date getEnd() {
		return myEnd;
	}

	public Weather getWeather() {
		return myWeather;
	}

	public WeatherPoint getNext() {
		return next;
	}
}

package yo.lib.model.location.moment;

import java.util.Date;

import rs.lib.event.Signal;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.TemperaturePointRange.TemperaturePoint;
import yo.lib.model.location.weather.WeatherPoint;

/**
 * The local day of a MomentModel's moment: week day, season (from the location's season map),
 * notable dates and the day's temperature range. onChange fires when the day or season changes.
 */
public class MomentDay {
	public static final int VALENTINE = 2;
	public static final int EASTER = 4;

	public Signal onChange = new Signal();
	private MomentModel myModel;
	private Date myDate;
	private String mySeasonId;
	private String myDebugSeasonId;

	MomentDay(MomentModel model) {
		myModel = model;
	}

	void update() {
		Date date = myModel.moment.createLocalDate();
		String seasonId = myDebugSeasonId;
		if (seasonId == null) {
			LocationInfo info = myModel.location.getInfo();
			seasonId = new SeasonMap(info == null ? null : info.getSeasonMap()).getSeasonId(date);
		}
		if (myDate != null && myDate.getTime() == date.getTime() && RsUtil.equal(seasonId, mySeasonId)) return;
		myDate = date;
		mySeasonId = seasonId;
		onChange.dispatch(null);
	}

	public String getSeasonId() {
		return mySeasonId;
	}

	/**
	 * A fixed season for debugging; null follows the season map again.
	 */
	public void setDebugSeasonId(String seasonId) {
		myDebugSeasonId = seasonId;
		update();
	}

	/**
	 * 0 is Sunday.
	 */
	public int getWeekDay() {
		return myDate.getDay();
	}

	/**
	 * VALENTINE is February 14; EASTER is Thursday to Monday around Western Easter Sunday.
	 */
	public boolean isNotableDate(int id) {
		if (id == VALENTINE) return myDate.getMonth() == 1 && myDate.getDate() == 14;
		if (id == EASTER) {
			int year = myDate.getYear() + 1900;
			int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
			int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
			int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
			Date easter = new Date(year - 1900, month - 1, day);
			long days = Math.round((myDate.getTime() - easter.getTime()) / 86400000.0);
			return days >= -3 && days <= 1;
		}
		return false;
	}

	/**
	 * Lowest and highest forecast temperature whose interval starts in this local day, with
	 * local times; null without forecast for the day.
	 */
	public TemperaturePointRange getTemperatureRange() {
		long tz = (long)(myModel.moment.getTimeZone() * 3600000);
		long start = myDate.getTime() - tz;
		TemperaturePointRange range = null;
		for (WeatherPoint p : myModel.location.weather.forecast.forecastPoints) {
			long t = p.getStart().getTime();
			float number = p.getWeather().temperature.getValue();
			if (t < start || t >= start + TimeUtil.DAY_MS || Float.isNaN(number)) continue;
			if (range == null) range = new TemperaturePointRange();
			if (range.min == null || number < range.min.number) range.min = new TemperaturePoint(new Date(t + tz), number);
			if (range.max == null || number > range.max.number) range.max = new TemperaturePoint(new Date(t + tz), number);
		}
		return range;
	}
}

/*
 * Builds the RemoteViews for a forecast widget with a live tile for today and nine day tiles, each
 * day filled from the adapter's location forecast at 15:00 local time. getRemoteViews walks the
 * tile ids in order and fills each tile's name, temperature and icon. It then paints each tile and
 * its two gap views with a background whose alpha comes from the widget settings and whose tint
 * marks the tile that matches the moment model's day. Subclasses supply each tile's click
 * PendingIntent and request code, and the adapter's time bar controller adds its updates to the
 * same views before they are returned.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Date;

import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;

import yo.app.R;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoNumber;
import yo.lib.ui.weather.WeatherIconPicker;

/**
 * 9-day forecast tile model
 */
public abstract class ForecastView {
	/**
	 * Each tile owns two gap ids, in tile order: tile i uses GAPS[2i] and GAPS[2i+1], so this
	 * array must stay exactly twice the length of DAY_TILES.
	 */
	private static final int[] GAPS = new int[] {
		R.id.gap0, R.id.gap1, R.id.gap2, R.id.gap3, R.id.gap4, R.id.gap5, R.id.gap6, R.id.gap7, R.id.gap8, R.id.gap9,
		R.id.gap10, R.id.gap11, R.id.gap12, R.id.gap13, R.id.gap14, R.id.gap15, R.id.gap16, R.id.gap17, R.id.gap18, R.id.gap19
	};
	/**
	 * The four per-tile id arrays are indexed in parallel by tile index, and index 0 is the live
	 * tile.
	 */
	private static final int[] DAY_NAMES = new int[]{
		R.id.today_name,
		R.id.day1_name,
		R.id.day2_name,
		R.id.day3_name,
		R.id.day4_name,
		R.id.day5_name,
		R.id.day6_name,
		R.id.day7_name,
		R.id.day8_name,
		R.id.day9_name
	};
	private static final int[] DAY_TEMPERATURES = new int[]{
		R.id.live_temperature,
		R.id.day1_temperature,
		R.id.day2_temperature,
		R.id.day3_temperature,
		R.id.day4_temperature,
		R.id.day5_temperature,
		R.id.day6_temperature,
		R.id.day7_temperature,
		R.id.day8_temperature,
		R.id.day9_temperature
	};
	private static final int[] DAY_WEATHER_ICONS = new int[]{
		R.id.live_weather_icon,
		R.id.day1_weather_icon,
		R.id.day2_weather_icon,
		R.id.day3_weather_icon,
		R.id.day4_weather_icon,
		R.id.day5_weather_icon,
		R.id.day6_weather_icon,
		R.id.day7_weather_icon,
		R.id.day8_weather_icon,
		R.id.day9_weather_icon
	};
	private static final int[] DAY_TILES = new int[]{
		R.id.live,
		R.id.day1,
		R.id.day2,
		R.id.day3,
		R.id.day4,
		R.id.day5,
		R.id.day6,
		R.id.day7,
		R.id.day8,
		R.id.day9
	};
	/**
	 * These are RGB values without alpha; getRemoteViews ORs in 0xFF000000 before using them as a
	 * color filter.
	 */
	public static final int BACKGROUND = 0x02192E;
	public static final int SELECTED_BACKGROUND = 0x3D5161;
	private static int HOLIDAY_RED = 0xF7665E;

	private final Context myContext;
	private ForecastModelAdapter myAdapter;
	private static final int STYLE_SKY_BACKGROUND = 2;
	
	public ForecastView(Context context, ForecastModelAdapter adapter) {
		myContext = context;
		myAdapter = adapter;
	}

	protected Context getContext() {
		return myContext;
	}
	
	/**
	 * Only the live tile's labels are set here: the localized "Today" key and the location's
	 * display name.
	 */
	private void updateLiveTile(RemoteViews views, LocationInfo info) {
		views.setTextViewText(R.id.today_name, RsLocale.get("Today"));
		views.setTextViewText(R.id.location_name, info.getName());
	}
	
	/**
	 * A picker result of -1 is returned unchanged so the caller can hide the icon view; any other
	 * value is shifted by a fixed base to form a drawable id. updateDayTile always asks for the
	 * daytime variant.
	 */
	private int pickWeatherIconId(Weather weather, boolean isNight) {
		WeatherIconPicker picker = new WeatherIconPicker();
		int niceWeatherIconId = picker.pickForDayTime(weather, isNight);
		// offset from the first weather icon drawable resource id
		return niceWeatherIconId == -1 ? niceWeatherIconId : 2130838063 + niceWeatherIconId;
	}
	
	/**
	 * Yields "?" when the reading is expired or carries an error. Otherwise it returns the unit
	 * manager's text, with a degree sign appended only when the unit system does not show a plus
	 * sign.
	 */
	private String formatTemperature(YoNumber temperature, boolean expired) {
		float value = temperature.getValue();
		String temperatureText;
		if (temperature != null && !expired && temperature.error == null) {
			temperatureText = UnitManager.geti().formatAspect("temperature", value, false);
			if (!UnitManager.geti().getUnitSystem().showPlusSign()) {
				temperatureText += "\u00B0";
			}
		} else {
			temperatureText = "?";
		}
		return temperatureText;
	}
	
	/**
	 *
	 * @param inversedIndex index of the day tile
	 * @param localDate date of the day
	 */
	private void updateDayTile(RemoteViews views, LocationInfo info, int inversedIndex, Date localDate) {
		Location location = myAdapter.getLocation();
		ForecastWeather forecast = location.weather.forecast;
		// take the forecast point at 15:00 local time
		float timeZone = location.getInfo().getTimeZone();
		Date startOfTheDay = TimeUtil.clone(localDate);
		TimeUtil.floorToDate(startOfTheDay);
		// Example: with a time zone of +3, the floored date is shifted by (15 - 3) × 3600000 =
		// 43200000 ms, which is 12:00 GMT, or 15:00 local.
		startOfTheDay.setTime(startOfTheDay.getTime() + (long)((15 - timeZone) * 3600000f));
		WeatherPoint point = forecast.findForecastPointForGmt(startOfTheDay);
		if (point != null) {
			Weather weather = point.getWeather();
			// The point's temperature is copied into a fresh YoNumber so that interpolate acts on
			// the copy rather than on the point's own weather.
			YoNumber temperature = new YoNumber();
			temperature.setValue(weather.temperature.getValue());
			if (point.getNext() != null) {
				// This is the fraction of the point's span that has passed at the target time. For
				// a point from 12:00 to 18:00 GMT and a target of 15:00, it is 3 h / 6 h = 0.5, so
				// the temperature lands halfway toward the next point's value.
				float interpolation = (float)(startOfTheDay.getTime() - point.getStart().getTime()) / (point.getEnd().getTime() - point.getStart().getTime());
				temperature.interpolate(point.getNext().getWeather().temperature, interpolation);
			}
			// The first five tiles always stay visible, and later tiles are hidden when the
			// point's weather has no data.
			views.setViewVisibility(DAY_TILES[inversedIndex], inversedIndex < 5 || weather != null && weather.have ? View.VISIBLE : View.GONE);
			if (weather != null) {
				int dayNameId = DAY_NAMES[inversedIndex];
				String name = TimeUtil.formatDateShort(localDate, RsLocale.getLocaleLang(RsLocale.getLocale()));
				Boolean isWeekend = TimeUtil.isWeekend(localDate);
				// Weekend names are tinted with the holiday color and other days white; the added
				// alpha bits make the color fully opaque.
				int color = (isWeekend ? HOLIDAY_RED : 0xffffff) | 0xff000000;
				views.setTextColor(dayNameId, color);
				views.setTextViewText(dayNameId, name);
				int temperatureId = DAY_TEMPERATURES[inversedIndex];
				String temperatureString = formatTemperature(temperature, weather.isExpired());
				views.setTextViewText(temperatureId, temperatureString);
				views.setTextColor(temperatureId, 0xCCffffff);
				// Icons for expired or empty weather are set INVISIBLE rather than GONE, so the
				// icon keeps its space in the tile.
				int weatherIconVisibility = weather.have && !weather.isExpired() ? View.VISIBLE : View.INVISIBLE;
				int weatherIconId = DAY_WEATHER_ICONS[inversedIndex];
				views.setViewVisibility(weatherIconId, weatherIconVisibility);
				if (weatherIconVisibility == View.VISIBLE) {
					int iconId = pickWeatherIconId(weather, false);
					if (iconId != -1) views.setImageViewResource(weatherIconId, iconId);
					else views.setViewVisibility(weatherIconId, View.INVISIBLE);
				}
			}
		}
	}

	public RemoteViews getRemoteViews() {
		RemoteViews views = new RemoteViews(myContext.getPackageName(), R.layout.forecast_widget_layout);
		String id = myAdapter.getLocation().getResolvedId();
		LocationInfoCollection locationInfoCollection = LocationInfoCollection.geti();
		LocationInfo info = locationInfoCollection.get(id);
		Date todayDateMs = myAdapter.getMomentModel().moment.requestTodayDate();
		Moment mt = myAdapter.getMomentModel().moment;
        Date localTime = mt.requestLocalTime();
        Date localDateMs = new Date();

		// Index i serves all the parallel id arrays. Index 0 is the live tile, so day tile i is i
		// days after today.
		for (int i = 0, n = DAY_TILES.length; i < n; ) {
			int tileId = DAY_TILES[i];
			boolean selected;
			if (tileId == R.id.live) {
				updateLiveTile(views, info);
				selected = mt.isToday();
			}
			else {
				long dayShift = i;
				// 15:00 of the day, i days after today
				localDateMs.setTime(TimeUtil.getDateMs(todayDateMs) + 54000000L + TimeUtil.DAY_MS * dayShift);
				updateDayTile(views, info, i, localDateMs);
				// A day tile is selected when the moment's local time falls on its date, while the
				// live tile is selected when the moment is today.
				selected = TimeUtil.getDayDelta(localDateMs, localTime) == 0;
			}

			// The live tile passes a null date, and day tiles pass their 15:00 local date.
			PendingIntent pendingIntent = tileId == R.id.live ? createDayPendingIntent(views, info, null, getDayIntentRequestCode(i)) : createDayPendingIntent(views, info, localDateMs, getDayIntentRequestCode(i));

			int color = BACKGROUND;
			float opacity = Host.geti().getModel().getWidgetInfos().getBackgroundAlpha();
			if(selected) {
				color = SELECTED_BACKGROUND;
				float SELECTED_BACKGROUND_OPACITY = 0.37f;
				// The live tile keeps the configured opacity even when it is selected; only day
				// tiles are raised to at least 0.37.
				if (tileId != R.id.live && opacity < SELECTED_BACKGROUND_OPACITY) {
					// selected item should be lighter in case user sets widget background to very transparent
					opacity = SELECTED_BACKGROUND_OPACITY;
				}
			}

			views.setImageViewResource(tileId, R.drawable.widget_rect_background);
			// Example: an opacity of 0.5 gives an alpha of (int)(255 × 0.5) = 127.
			views.setInt(tileId, "setAlpha", (int)(0xFF * opacity));
			views.setInt(tileId, "setColorFilter", color | 0xFF000000);
			views.setOnClickPendingIntent(tileId, pendingIntent);

			// Both gaps get the same image, alpha, tint and click target as their tile, so the
			// whole column looks and responds as one tile.
			int gap1 = GAPS[i * 2];
			views.setImageViewResource(gap1, R.drawable.widget_rect_background);
			views.setInt(gap1, "setAlpha", (int)(0xFF * opacity));
			views.setInt(gap1, "setColorFilter", color | 0xFF000000);
			views.setOnClickPendingIntent(gap1, pendingIntent);

			int gap2 = GAPS[i * 2 + 1];
			views.setImageViewResource(gap2, R.drawable.widget_rect_background);
			views.setInt(gap2, "setAlpha", (int)(0xFF * opacity));
			views.setInt(gap2, "setColorFilter", color | 0xFF000000);
			views.setOnClickPendingIntent(gap2, pendingIntent);

			i++;

		}
		myAdapter.getTimeBarController().update(views);
		return views;
	}
	
	public void setAdapter(ForecastModelAdapter adapter) {
		myAdapter = adapter;
	}

	/**
	 * Called once per tile with the tile's date, or null for the live tile, and the code from
	 * getDayIntentRequestCode.
	 */
	protected abstract PendingIntent createDayPendingIntent(RemoteViews views, LocationInfo info, Date date, int requestCode);

	/**
	 * Receives the tile index, from 0 for the live tile to 9.
	 */
	protected abstract int getDayIntentRequestCode(int dayIndex);

}

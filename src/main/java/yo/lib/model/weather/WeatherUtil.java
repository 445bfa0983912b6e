package yo.lib.model.weather;

import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;

import yo.lib.model.weather.model.Weather;

/**
 * Weather values as text in the selected unit system.
 */
public final class WeatherUtil {
	private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

	/**
	 * "?" without a temperature; else the value, then the unit postfix or, when asked and the
	 * system shows no plus sign, a degree sign.
	 */
	public static String formatTemperature(Weather weather, boolean withUnit, boolean withDegree) {
		float t = weather.temperature.getValue();
		if (!weather.have || Float.isNaN(t)) return "?";
		String s = UnitManager.geti().formatAspect("temperature", t, withUnit);
		if (withDegree && !withUnit && !UnitManager.geti().getUnitSystem().showPlusSign()) s += "\u00B0";
		return s;
	}

	public static String formatPressureValue(Weather weather) {
		return UnitManager.geti().formatAspect("pressure", weather.pressure.getValue(), false);
	}

	/**
	 * Compass point of a direction in degrees: one of 8 when isShort ("NE"), else one of 16
	 * ("NNE"); isTo turns the direction the wind comes from into the one it blows to.
	 */
	public static String formatWindDirection(float degrees, boolean isShort, boolean isTo) {
		if (isTo) degrees += 180;
		int step = isShort ? 2 : 1;
		int sectors = 16 / step;
		int i = Math.round(((degrees % 360 + 360) % 360) / (360f / sectors)) % sectors;
		return RsLocale.get(DIRECTIONS[i * step]);
	}
}

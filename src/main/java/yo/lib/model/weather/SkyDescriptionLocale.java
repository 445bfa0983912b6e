package yo.lib.model.weather;

import java.util.HashMap;

import rs.lib.locale.RsLocale;

/**
 * Text of a sky description id (see Sky), in the current language.
 */
public final class SkyDescriptionLocale {
	private static final HashMap<String, String> ourTexts = new HashMap<String, String>();
	static {
		String[] pairs = {"clear", "Clear", "fair", "Fair", "partlyCloudy", "Partly cloudy", "mostlyCloudy", "Mostly cloudy",
			"overcast", "Overcast", "rain", "Rain", "lightRain", "Light rain", "heavyRain", "Heavy rain", "snow", "Snow",
			"lightSnow", "Light snow", "heavySnow", "Heavy snow", "hail", "Hail", "lightHail", "Light hail", "heavyHail", "Heavy hail",
			"mixed", "Rain and snow", "lightMixed", "Light rain and snow", "heavyMixed", "Heavy rain and snow", "thunderstorm", "Thunderstorm"};
		for (int i = 0; i < pairs.length; i += 2) ourTexts.put(pairs[i], pairs[i + 1]);
	}

	/**
	 * An unknown id comes back as it is.
	 */
	public static String get(String skyId) {
		String text = ourTexts.get(skyId);
		return text == null ? skyId : RsLocale.get(text);
	}
}

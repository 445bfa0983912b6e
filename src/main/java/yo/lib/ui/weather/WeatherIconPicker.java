/*
 * pickWeatherId reduces a Weather to an id string by checking thunderstorm, then precipitation,
 * then clouds. convertForDayTime finds that id's position in IDS, which is its WeatherIcon index.
 */
package yo.lib.ui.weather;

import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;

/**
 * Picks the weather id of a Weather (clear, partlyCloudy, overcast, [light|heavy]Rain, [light|heavy]Snow,
 * thunderstorm) and turns it into a WeatherIcon index for day or night.
 */
public class WeatherIconPicker {
    /**
     * Positions match WeatherIcon. The nulls sit at the night slots, which are reached only by
     * adding one to a day slot.
     */
    private static final String[] IDS = {"clear", null, "partlyCloudy", null, "overcast",
            "lightRain", "rain", "heavyRain", "lightSnow", "snow", "heavySnow", "thunderstorm"};

    public String pickWeatherId(Weather w) {
        if (w == null || !w.have) return null;
        if (w.sky.thunderstorm.have()) return "thunderstorm";
        Precipitation p = w.sky.precipitation;
        // Hail counts as rain unless snow is also set. An intensity other than light or heavy
        // gives plain "rain" or "snow".
        if (p.isRain() || p.isHail() || p.isSnow()) {
            String kind = p.isSnow() ? "Snow" : "Rain";
            String intensity = p.intensity.getValue();
            if ("light".equals(intensity) || "heavy".equals(intensity)) return intensity + kind;
            return kind.toLowerCase();
        }
        String clouds = w.sky.clouds.getValue();
        if (clouds == null) return null;
        if ("clear".equals(clouds) || "fair".equals(clouds)) return "clear";
        if ("overcast".equals(clouds)) return "overcast";
        return "partlyCloudy";
    }

    public int convertForDayTime(String weatherId, boolean isNight) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] != null && IDS[i].equals(weatherId)) {
                boolean hasNight = i == WeatherIcon.CLEAR_DAY || i == WeatherIcon.PARTLY_CLOUDY_DAY;
                // Only clear and partly cloudy have night variants, so "partlyCloudy" at night
                // gives 3. A null or unknown id gives UNSUPPORTED.
                return isNight && hasNight ? i + 1 : i;
            }
        }
        return WeatherIcon.UNSUPPORTED;
    }

    public int pickForDayTime(Weather w, boolean isNight) {
        return convertForDayTime(pickWeatherId(w), isNight);
    }
}

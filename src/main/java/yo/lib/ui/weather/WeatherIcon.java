/*
 * Defines fixed icon indices, with each night variant placed right after its day variant, and
 * gives the texture name for an index.
 */
package yo.lib.ui.weather;

/**
 * Weather icon indices: offsets from the first icon (drawable wn_1, UI atlas texture "weather_icon_0").
 */
public class WeatherIcon {
    public static final int UNSUPPORTED = -1;
    public static final int CLEAR_DAY = 0;
    public static final int CLEAR_NIGHT = 1;
    public static final int PARTLY_CLOUDY_DAY = 2;
    public static final int PARTLY_CLOUDY_NIGHT = 3;
    public static final int OVERCAST = 4;
    public static final int LIGHT_RAIN = 5;
    public static final int RAIN = 6;
    public static final int HEAVY_RAIN = 7;
    public static final int LIGHT_SNOW = 8;
    public static final int SNOW = 9;
    public static final int HEAVY_SNOW = 10;
    public static final int THUNDERSTORM = 11;

    public static String getTextureName(int icon) {
        // The index is appended as is, so PARTLY_CLOUDY_NIGHT gives "weather_icon_3".
        return "weather_icon_" + icon;
    }
}

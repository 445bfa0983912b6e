/*
 * Checks WeatherIconPicker against weathers parsed from small JSON snippets: clear, partly cloudy
 * and overcast skies, heavy rain, snow and a thunderstorm, each checked by day and by night. Clear
 * and partly cloudy skies get separate day and night icons, while the others get one icon for
 * both. An empty weather and the unknown id "fog" both give UNSUPPORTED, and pickWeatherId names
 * light snow "lightSnow".
 */
package yo.lib.ui.weather;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yo.lib.model.weather.model.Weather;

@RunWith(RobolectricTestRunner.class)
public class WeatherIconPickerTest {
    private final WeatherIconPicker myPicker = new WeatherIconPicker();

    /**
     * Wraps the sky JSON with a fixed temperature of 5; apply is called after reflectJson so that
     * the parsed values take effect before the picker reads them.
     */
    private Weather weather(String sky) throws Exception {
        Weather w = new Weather();
        w.reflectJson(new JSONObject("{\"temperature\": {\"value\": \"5\"}, \"sky\": " + sky + "}"));
        w.apply();
        return w;
    }

    /**
     * The picker's boolean argument is false for day and true for night.
     */
    private void assertIcon(int day, int night, String sky) throws Exception {
        Weather w = weather(sky);
        assertEquals(day, myPicker.pickForDayTime(w, false));
        assertEquals(night, myPicker.pickForDayTime(w, true));
    }

    @Test
    public void picksTheIconOfAWeatherByDayAndByNight() throws Exception {
        assertIcon(WeatherIcon.CLEAR_DAY, WeatherIcon.CLEAR_NIGHT, "{\"clouds\": {\"value\": \"fair\"}}");
        assertIcon(WeatherIcon.PARTLY_CLOUDY_DAY, WeatherIcon.PARTLY_CLOUDY_NIGHT, "{\"clouds\": {\"value\": \"mostlyCloudy\"}}");
        assertIcon(WeatherIcon.OVERCAST, WeatherIcon.OVERCAST, "{\"clouds\": {\"value\": \"overcast\"}}");
        // With precipitation given, its mode and intensity decide the icon over the overcast sky.
        assertIcon(WeatherIcon.HEAVY_RAIN, WeatherIcon.HEAVY_RAIN,
                "{\"clouds\": {\"value\": \"overcast\"}, \"precipitation\": {\"mode\": \"rain\", \"intensity\": \"heavy\"}}");
        assertIcon(WeatherIcon.SNOW, WeatherIcon.SNOW,
                "{\"clouds\": {\"value\": \"overcast\"}, \"precipitation\": {\"mode\": \"snow\", \"intensity\": \"regular\"}}");
        // thunder wins over the rain it comes with
        assertIcon(WeatherIcon.THUNDERSTORM, WeatherIcon.THUNDERSTORM, "{\"clouds\": {\"value\": \"overcast\"}, "
                + "\"precipitation\": {\"mode\": \"rain\", \"intensity\": \"light\"}, \"thunderstorm\": {\"value\": \"regular\"}}");
        // no weather, or an id the icons do not know
        assertEquals(WeatherIcon.UNSUPPORTED, myPicker.pickForDayTime(new Weather(), false));
        // convertForDayTime works on an id string, not a weather.
        assertEquals(WeatherIcon.UNSUPPORTED, myPicker.convertForDayTime("fog", false));
        assertEquals("lightSnow", myPicker.pickWeatherId(weather("{\"precipitation\": {\"mode\": \"snow\", \"intensity\": \"light\"}}")));
    }
}

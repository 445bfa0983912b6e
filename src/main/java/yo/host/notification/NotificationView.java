/*
 * Base for views that fill a NotificationCompat.Builder from a shared NotificationModel:
 * subclasses implement compose, and this class supplies helpers they can use. One helper picks a
 * background color from the moment's cloud cover and day or night. Another formats wind speed,
 * gusts and direction in the user's unit system. A third builds a drawable resource name that
 * shows the rounded temperature, and getSmallImageId turns that name into a resource id of the app
 * package.
 */
package yo.host.notification;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitConverter;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;
import rs.lib.unit.Units;
import rs.lib.util.RsUtil;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.Wind;

public abstract class NotificationView {
    protected static final int STYLE_ANDROID = 1;
    protected static final int STYLE_SKY_BACKGROUND = 2;
	/**
	 * Set once by the constructor; findSmallIconFileName reads the current moment through it.
	 */
	protected NotificationModel myModel;
	
	public abstract void compose(NotificationCompat.Builder b);
	
	/**
	 * Mostly-cloudy is tested first, so it wins even where isOvercast would also hold; any other
	 * sky falls to the last pair. Each of the three cases has a day value that is swapped for a
	 * night value when isNight is true.
	 */
	protected int findSkyBackground(MomentModel momentModel) {
		Weather weather = momentModel.weather;
		int color;
        if (RsUtil.equal(weather.sky.clouds.getValue(), "mostlyCloudy")) {
            color = 0x4B7D94;
            if (momentModel.isNight()) {
                color = 0x31444A;
            }
        }
        else if (weather.sky.isOvercast()) {
            color = 0x9AA2A5;
            if (momentModel.isNight()) {
                color = 0x3B4143;
            }
        }
        else {
            color = 0x17ebc;
            if (momentModel.isNight()) {
                color = 0x222F55;
            }
        }

		return color;		
	}
	
	public NotificationView(NotificationModel model) {
		myModel = model;
	}
	
	/**
	 * Returns null when the speed is NaN, so callers must handle a missing wind string. Example:
	 * speed 5 with gusts 8 gives "<5>-<8> <unit> (<direction>)", while gusts of 5.005 differ by
	 * under 0.01 and add no range.
	 */
	protected String formatWind(Weather weather) {
		String formattedWind = null;
		Wind wind = weather.wind;
		float gs = wind.speed.getValue();
		
		if (!Float.isNaN(gs)) {
			gs = Math.abs(gs);
			formattedWind = UnitManager.geti().formatAspect("wind_speed", gs, false);
			float gs2 = wind.gustsSpeed.getValue();
			if (!Float.isNaN(gs2)) {
				if (Math.abs(Math.abs(gs) - Math.abs(gs2)) > 0.01) {
					formattedWind += "-" + UnitManager.geti().formatAspect("wind_speed", Math.abs(gs2), false);
				}
			}
			// The unit suffix is appended once after the range, taken from the current unit
			// system's wind_speed unit.
			formattedWind += " " + Units.getPostfix(UnitManager.geti().getUnitSystem().getUnit("wind_speed"));
            // A variable direction takes precedence over the numeric one, and a NaN direction adds
            // nothing.
            if (wind.direction.variable) {
                formattedWind += " " + RsLocale.get("Variable");
            } else {
                float wd = wind.direction.getValue();
                if (!Float.isNaN(wd)) {
                    formattedWind += " (" + WeatherUtil.formatWindDirection(wd, true, false) + ")";
                }
            }
		}
		return formattedWind;
	}

    public int getSmallImageId() {
        Context context = RsSystemContext.geti().getContext();
        String name = findSmallIconFileName();
        // Looks the name up as a drawable in the app's own package, so every name
        // findSmallIconFileName can return needs a matching drawable.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The temperature is converted from the "cwf" system's unit into the user's unit, clamped to
     * -60..130 and rounded, and negatives get "t_" with the magnitude. Examples: 21.4 gives "t21",
     * -7.6 rounds to -8 and gives "t_8", 200 gives "t130", and -0.4 rounds to 0 and gives "t0".
     */
    protected String findSmallIconFileName() {
		MomentModel momentModel = myModel.getMomentModel();
        Weather weather = momentModel.weather;
		String temperatureString = null;
        float t = weather.temperature.getValue();
        UnitSystem cwfUnitSystem = UnitManager.geti().getUnitSystem("cwf");
        String targetUnit = UnitManager.geti().getUnitSystem().getUnit("temperature");
        String sourceUnit = cwfUnitSystem.getUnit("temperature");
        t = UnitConverter.geti().convert(sourceUnit, targetUnit, t);
		// Checked after conversion, so expired weather always ends on the transparent icon,
		// whatever the conversion returned.
		if (weather.isExpired()) {
			t = Float.NaN;
		}
        int formattedTemperature = 0;
        int minT = -60;
        int maxT = 130;
        String prefix = "t";
        if (!Float.isNaN(t)) {
            if (t >= 0) {
                if (t > maxT) {
                    formattedTemperature = maxT;
                }
                else {
                    formattedTemperature = Math.round(t);
                }
            }
            else { 
                if (t < minT) {
                    formattedTemperature = minT;
                }
                else {
                    formattedTemperature = Math.round(t);
                }
            }
            
            if (formattedTemperature >= 0) {
                temperatureString = prefix + Integer.toString(formattedTemperature);
            }
            else{
                temperatureString = prefix + "_" + Integer.toString(Math.abs(formattedTemperature));
            }
        } else {
            // Used for both expired and unknown temperature.
            temperatureString = "ic_yowindow_transparent";
        }
        
        return temperatureString;
        
	}
	
}

/*
 * Supplies the location, moment and icon picker that TimeBarController reads on every update.
 */
package yo.widget.forecast;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.WeatherIconPicker;

public interface TimerBarModelAdapter {
	
	Location getLocation();
	
	MomentModel getMomentModel();
	
	WeatherIconPicker getWeatherIconPicker();

}

package yo.widget.forecast;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * Supplies the location, moment and time bar that ForecastView reads each time it builds the
 * widget views.
 */
public interface ForecastModelAdapter {

	/**
	 * controller of the timebar sliders and buttons. It sets time of day depending on sliders position
	 * and vise-versa.
	 */
	TimeBarController getTimeBarController();

	/**
	 * forecast data depend on the location
	 */
	Location getLocation();

	/**
	 * specifies a time slider position
	 */
	MomentModel getMomentModel();
}

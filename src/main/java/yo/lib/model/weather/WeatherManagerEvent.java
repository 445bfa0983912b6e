/*
 * Event dispatched on WeatherManager.onWeatherReceived, naming the location id and the request id
 * ("current" or "forecast") of the finished load.
 */
package yo.lib.model.weather;

import rs.lib.event.Event;

public class WeatherManagerEvent extends Event {
	private String myLocationId;
	private String myRequestId;

	public WeatherManagerEvent(String type, String locationId, String requestId) {
		super(type);
		myLocationId = locationId;
		myRequestId = requestId;
	}

	public String getLocationId() {
		return myLocationId;
	}

	public String getRequestId() {
		return myRequestId;
	}
}

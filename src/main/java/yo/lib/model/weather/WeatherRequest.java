package yo.lib.model.weather;

import java.util.HashMap;

import yo.lib.model.location.LocationUtil;

/**
 * One weather download: requestId "current" or "forecast" for a location, the provider and
 * station asked for, and extra query params ("icao", "no_cache").
 */
public class WeatherRequest {
	public String locationId;
	public String requestId;
	public String providerId;
	public String stationId;
	public HashMap<String, String> params = new HashMap<String, String>();
	private boolean myForceUpdate;
	private boolean myIgnoreLocalCache;

	public WeatherRequest(String locationId, String requestId) {
		this.locationId = LocationUtil.normalizeId(locationId);
		this.requestId = requestId;
	}

	public boolean getForceUpdate() {
		return myForceUpdate;
	}

	public void setForceUpdate(boolean value) {
		myForceUpdate = value;
	}

	public boolean isIgnoreLocalCache() {
		return myIgnoreLocalCache;
	}

	public void setIgnoreLocalCache(boolean value) {
		myIgnoreLocalCache = value;
	}

	@Override
	public String toString() {
		return "WeatherRequest " + locationId + "/" + requestId + ", provider=" + providerId + ", station=" + stationId + ", params=" + params;
	}
}

/*
 * Stores the last geo fix together with what was looked up there: coordinates, normalized location
 * id, landscape and provider ids. It round-trips through JSON, reading either the current node or
 * the older one. read() copies another instance field by field.
 */
package yo.lib.model.location.geo;

import java.io.Serializable;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.location.LocationUtil;

/**
 * The last geo fix: its coordinates and the location the server found there.
 */
public class GeoLocationInfo implements Serializable {
	/**
	 * NaN until a fix is read or set.
	 */
	private double myLatitude = Double.NaN;
	private double myLongitude = Double.NaN;
	private String myLocationId;
	private String myLandscape;
	private String myCurrentProviderId;
	private String myForecastProviderId;

	/**
	 * Reads the node, or the older "lastGeoLocation" node when the first is null.
	 */
	public void readJson(JSONObject json, JSONObject lastJson) {
		// The older node is used only in place of a null current node, never merged with it.
		if (json == null) json = lastJson;
		myLatitude = JsonUtil.getDouble(json, "latitude");
		myLongitude = JsonUtil.getDouble(json, "longitude");
		// Normalized as in setLocationId, so a bare number such as "123" becomes "gn:123".
		myLocationId = LocationUtil.normalizeId(JsonUtil.getAttribute(json, "locationId"));
		myLandscape = JsonUtil.getAttribute(json, "landscape");
		myCurrentProviderId = JsonUtil.getAttribute(json, "currentProviderId");
		myForecastProviderId = JsonUtil.getAttribute(json, "forecastProviderId");
	}

	public void writeJson(JSONObject json) {
		// Unset coordinates are not written at all.
		if (!Double.isNaN(myLatitude)) JsonUtil.setAttribute(json, "latitude", myLatitude);
		if (!Double.isNaN(myLongitude)) JsonUtil.setAttribute(json, "longitude", myLongitude);
		JsonUtil.setAttribute(json, "locationId", myLocationId);
		JsonUtil.setAttribute(json, "landscape", myLandscape);
		JsonUtil.setAttribute(json, "currentProviderId", myCurrentProviderId);
		JsonUtil.setAttribute(json, "forecastProviderId", myForecastProviderId);
	}

	/**
	 * Overwrites every field with src's values, nulls included.
	 */
	public void read(GeoLocationInfo src) {
		myLatitude = src.myLatitude;
		myLongitude = src.myLongitude;
		myLocationId = src.myLocationId;
		myLandscape = src.myLandscape;
		myCurrentProviderId = src.myCurrentProviderId;
		myForecastProviderId = src.myForecastProviderId;
	}

	public void setCoordinates(double latitude, double longitude) {
		myLatitude = latitude;
		myLongitude = longitude;
	}

	/**
	 * Setters take effect at once, so there is nothing left to hand on.
	 */
	public void apply() {
	}

	public double getLatitude() {
		return myLatitude;
	}

	public double getLongitude() {
		return myLongitude;
	}

	public String getLocationId() {
		return myLocationId;
	}

	public void setLocationId(String id) {
		myLocationId = LocationUtil.normalizeId(id);
	}

	public String getLandscape() {
		return myLandscape;
	}

	public String getCurrentProviderId() {
		return myCurrentProviderId;
	}

	public String getForecastProviderId() {
		return myForecastProviderId;
	}
}

/*
 * Wraps a ServerLocationInfo with the landscape chosen for the place. Both are stored as JSON,
 * with the server part under a "server" key. Getters forward to the server info. setName and
 * setLandscape only mark the delta; nothing reaches onChange until apply() takes the delta.
 * requestDelta and apply synchronize on the instance, so changes can be marked from more than one
 * thread.
 */
package yo.lib.model.location;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.astro.EarthPosition;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;

/**
 * One location: its server info (id, name, time zone, coordinates, providers, station) and the
 * landscape picked for it. Changes collect in a delta that apply() hands to onChange.
 */
public class LocationInfo {
	/** geonames ids of the CIS countries, the first step of a location's path */
	private static final List<String> CIS_COUNTRIES = Arrays.asList("2017370", "690791", "630336", "1522867", "174982", "587116", "1527747", "617790", "1220409", "1512440");

	public Signal onChange = new Signal();
	private ServerLocationInfo myServerInfo;
	private String myLandscape;
	private boolean myIsAutoDetected;
	private LocationInfoDelta myDelta;

	public LocationInfo(ServerLocationInfo serverInfo) {
		// A null server info is replaced by an empty one, so getters always have an object to
		// forward to.
		myServerInfo = serverInfo != null ? serverInfo : new ServerLocationInfo(null);
	}

	/**
	 * Returns false, and keeps its state, when the node has no server id.
	 */
	public boolean readJson(JSONObject json) {
		JSONObject serverJson = JsonUtil.getJson(json, "server");
		if (JsonUtil.getAttribute(serverJson, "id") == null) return false;
		myServerInfo.readJson(serverJson);
		myLandscape = JsonUtil.getAttribute(json, "landscape");
		return true;
	}

	public void writeJson(JSONObject json) {
		// The landscape attribute goes in first; the server node is built fresh and put under
		// "server".
		JsonUtil.setAttribute(json, "landscape", myLandscape);
		JSONObject serverJson = new JSONObject();
		myServerInfo.writeJson(serverJson);
		try {
			json.put("server", serverJson);
		} catch (JSONException e) {
			D.severe(e);
		}
	}

	public String getId() {
		return myServerInfo.getId();
	}

	public String getName() {
		return myServerInfo.getName();
	}

	public void setName(String name) {
		// Marks the delta without dispatching; listeners hear of it only when apply() is called.
		myServerInfo.setName(name);
		requestDelta().all = true;
	}

	public float getTimeZone() {
		return myServerInfo.getTimeZone();
	}

	public EarthPosition getEarthPosition() {
		// A new EarthPosition on each call, built from the server's latitude and longitude.
		return new EarthPosition(myServerInfo.getLatitude(), myServerInfo.getLongitude());
	}

	public String getSeasonMap() {
		return myServerInfo.getSeasonMap();
	}

	public String getIcao() {
		return myServerInfo.getIcao();
	}

	public StationInfo getStationInfo() {
		return myServerInfo.getStationInfo();
	}

	public String getCurrentProviderId() {
		return myServerInfo.getCurrentProviderId();
	}

	public String getForecastProviderId() {
		return myServerInfo.getForecastProviderId();
	}

	public ServerLocationInfo getServerInfo() {
		return myServerInfo;
	}

	public String getLandscape() {
		return myLandscape;
	}

	public void setLandscape(String landscape) {
		myLandscape = landscape;
		requestDelta().all = true;
	}

	public boolean isCis() {
		String path = myServerInfo.getPath();
		// Only the segment before the first slash is matched: for a path "A/B", only A is looked
		// up in the list.
		return path != null && CIS_COUNTRIES.contains(path.split("/")[0]);
	}

	public void setIsAutoDetected(boolean value) {
		myIsAutoDetected = value;
	}

	/**
	 * Synchronized with apply(), so a flag marked on one thread is not lost while another thread
	 * takes the delta.
	 */
	public synchronized LocationInfoDelta requestDelta() {
		if (myDelta == null) myDelta = new LocationInfoDelta();
		return myDelta;
	}

	public void apply() {
		LocationInfoDelta delta;
		// The delta is taken and cleared under the lock, then dispatched outside it, so listeners
		// run without holding the instance.
		synchronized (this) {
			delta = myDelta;
			myDelta = null;
		}
		if (delta != null) onChange.dispatch(new DeltaEvent("change", delta));
	}

	@Override
	public String toString() {
		return "LocationInfo " + getId() + " " + getName();
	}
}

/*
 * Keeps a location's server data as one JSON object of attributes. It is filled from an XML
 * element or from saved JSON. The station is held apart and written back under "station". Getters
 * read attributes directly, and some derive values, such as the normalized id or the time zone in
 * hours. set() writes or removes an attribute only on a real change and then raises the invalid
 * flag, which isInvalid() reports and apply() clears.
 */
package yo.lib.model.location;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.util.RsUtil;

/**
 * The server's part of a LocationInfo: the attributes of the server's "l" node, kept as they come
 * (id, name, path, latitude, longitude, e_time_zone, season_map, icao or icao_id, provider ids),
 * plus the weather station. Setters that change a value mark it invalid until apply().
 */
public class ServerLocationInfo {
	/**
	 * All attributes by name; readJson replaces the whole object with a copy of the given one.
	 */
	private JSONObject myJson = new JSONObject();
	private StationInfo myStationInfo;
	private boolean myIsInvalid;

	public ServerLocationInfo(Element node) {
		// A null element leaves the info empty, which is how LocationInfo builds one for a missing
		// server info.
		if (node != null) readServerNode(node);
	}

	/**
	 * The node's attributes replace those of the same name; provider ids and station stay.
	 */
	public void readServerNode(Element node) {
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			// Each attribute is stored through JsonUtil, and a name read again keeps the latest
			// value.
			JsonUtil.setAttribute(myJson, a.getNodeName(), a.getNodeValue());
		}
	}

	public void readJson(JSONObject json) {
		try {
			// Copied through its text form, so later changes to the given json do not reach this
			// info. On a parse error the old attributes stay, and the station is still re-read
			// from them.
			myJson = new JSONObject(json.toString());
		} catch (JSONException e) {
			D.severe(e);
		}
		// A station node without an id yields no station.
		myStationInfo = StationInfo.fromJson(JsonUtil.getJson(myJson, "station"));
	}

	public void writeJson(JSONObject json) {
		try {
			// Every stored attribute is copied, including a "station" node kept from readJson.
			// When a station object exists, its node then overwrites that key.
			Iterator<String> keys = myJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				json.put(key, myJson.get(key));
			}
			if (myStationInfo != null) {
				JSONObject station = new JSONObject();
				myStationInfo.writeJson(station);
				json.put("station", station);
			}
		} catch (JSONException e) {
			D.severe(e);
		}
	}

	private String get(String key) {
		return JsonUtil.getAttribute(myJson, key);
	}

	private void set(String key, String value) {
		// Equal values return early, so the flag rises only on a real change; a null value removes
		// the attribute.
		if (RsUtil.equal(get(key), value)) return;
		if (value == null) myJson.remove(key);
		else JsonUtil.setAttribute(myJson, key, value);
		myIsInvalid = true;
	}

	public String getId() {
		// Normalized on every read, so a stored "123" comes back as "gn:123".
		return LocationUtil.normalizeId(get("id"));
	}

	public String getName() {
		return get("name");
	}

	public void setName(String name) {
		set("name", name);
	}

	public String getPath() {
		return get("path");
	}

	public double getLatitude() {
		return JsonUtil.getFloat(myJson, "latitude");
	}

	public double getLongitude() {
		return JsonUtil.getFloat(myJson, "longitude");
	}

	/**
	 * Hours from GMT, from e_time_zone written as "[+|-]H:MM": "-5:00" gives -5, "5:30" gives 5.5.
	 */
	public float getTimeZone() {
		String s = get("e_time_zone");
		if (s == null) return 0;
		s = s.trim();
		// "-5:30" gives sign -1, then "5:30", so 5 + 30/60 = 5.5, and -5.5 comes back. "+3" has no
		// colon and gives 3. A part that is not a number throws NumberFormatException.
		float sign = s.startsWith("-") ? -1 : 1;
		if (s.startsWith("-") || s.startsWith("+")) s = s.substring(1);
		String[] parts = s.split(":");
		float hours = Integer.parseInt(parts[0]);
		if (parts.length > 1) hours += Integer.parseInt(parts[1]) / 60f;
		return sign * hours;
	}

	public String getSeasonMap() {
		return get("season_map");
	}

	public String getIcao() {
		String icao = get("icao");
		// icao wins when both keys are present.
		return icao != null ? icao : get("icao_id");
	}

	/**
	 * Writes to icao if that key exists, else to icao_id, so getIcao reads back the key it
	 * prefers.
	 */
	public void setIcao(String icao) {
		set(get("icao") != null ? "icao" : "icao_id", icao);
	}

	public String getCurrentProviderId() {
		return get("currentProviderId");
	}

	public void setCurrentProviderId(String id) {
		set("currentProviderId", id);
	}

	public String getForecastProviderId() {
		return get("forecastProviderId");
	}

	public void setForecastProviderId(String id) {
		set("forecastProviderId", id);
	}

	public StationInfo getStationInfo() {
		return myStationInfo;
	}

	public void setStationInfo(StationInfo station) {
		String oldId = myStationInfo == null ? null : myStationInfo.getId();
		String newId = station == null ? null : station.getId();
		myStationInfo = station;
		// Only a change of station id raises the flag; a new station object with the same id is
		// stored silently.
		if (!RsUtil.equal(oldId, newId)) myIsInvalid = true;
	}

	public boolean isInvalid() {
		return myIsInvalid;
	}

	public void apply() {
		myIsInvalid = false;
	}
}

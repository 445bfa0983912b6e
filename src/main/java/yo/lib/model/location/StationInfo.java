/*
 * A weather station's id and icao_id, read from and written to a JSON node; a node without an id
 * gives no station.
 */
package yo.lib.model.location;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The weather station that reports a location's current weather.
 */
public class StationInfo {
	private String myId;
	private String myIcao;

	public static StationInfo fromJson(JSONObject json) {
		String id = JsonUtil.getAttribute(json, "id");
		if (id == null) return null;
		StationInfo s = new StationInfo();
		s.myId = id;
		// The station is made even when icao_id is absent.
		s.myIcao = JsonUtil.getAttribute(json, "icao_id");
		return s;
	}

	public void writeJson(JSONObject json) {
		JsonUtil.setAttribute(json, "id", myId);
		JsonUtil.setAttribute(json, "icao_id", myIcao);
	}

	public String getId() {
		return myId;
	}

}

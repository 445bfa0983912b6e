/*
 * Holds cached weather responses as one JSON tree, laid out as locations/<normalized
 * id>/weather/<request id>, and writes it to the file at path during validation. load reads the
 * file and installs the tree through setJson, which sets a lock flag that makes doValidate skip
 * saving while the superclass installs it, then notifies WeatherManager. update runs only on the
 * main thread with a finished WeatherLoadTask. It refreshes the location's server info, stores
 * either the response's "weather" node or an error node, stamps it with provider, station,
 * download time and no-cache data, and invalidates so the next validation saves. One response per
 * process also calibrates the local GMT correction against the server time.
 */
package yo.lib.model.weather;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Signal;
import rs.lib.json.JsonData;
import rs.lib.json.JsonDiskSaveTask;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.StationInfo;

public class WeatherCache extends JsonData {
	private boolean mySaveLock;
	public String path = null; // cache file path
	public Signal onOutOfMemoryError = new Signal();
	
	public WeatherCache() {
		myJson = new JSONObject();
	}
	
	/**
	 * Saving happens here, so each invalidate followed by validation rewrites the file unless
	 * mySaveLock is set.
	 */
	@Override
	protected void doValidate() {
		super.doValidate();
		if (mySaveLock) return;
		save();
	}
	
	/**
	 * Without a path the save is logged and skipped. An OutOfMemoryError thrown while starting the
	 * save task is not rethrown; it is reported by dispatching onOutOfMemoryError with null on the
	 * main thread.
	 */
	private void save() {
		if (path == null) {
			D.severe("WeatherCache.save(), path missing, skipped");
			return;
		}
		
		JsonDiskSaveTask task = new JsonDiskSaveTask(path, myJson);
		try {
			task.start();
		}
		catch (OutOfMemoryError e) {
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					onOutOfMemoryError.dispatch(null);
				}
			});
			
		}
	}
	
	/**
	 * The lock is cleared right after super.setJson, so only saves triggered during the install
	 * are skipped.
	 */
	@Override
	public void setJson(JSONObject xml) {
		mySaveLock = true;
		super.setJson(xml);
		mySaveLock = false;
		WeatherManager.geti().onWeatherCacheLoad();
	}

	
	/**
	 * Returns null on success and also when the file does not exist, so a first run starts with
	 * the empty tree. Returns an Error when path is missing or loading fails, and any exception
	 * while loading becomes the "XML load error" result.
	 */
	public Error load() {
		Error error = null;
		if (path == null) {
			D.severe("WeatherCache.load(), path missing, skipped");
			error = new Error("path missing");
			return error;
		}
		
		File file = new File(path);
		if (file.exists()) {
			JSONObject json = null;
			try {
				json = JsonUtil.load(file);
			}
			catch (Exception e) {
				// reported below as a load error
			}
			
			if (json == null) {
				error = new Error("XML load error");
			}
			else {
				setJson(json);
				apply();
			}
		}
		return error;
	}
	
	public void update(WeatherLoadTask task) {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("Not main thread");

		WeatherRequest request = task.getRequest();
		String locationId = request.locationId;
		String requestId = request.requestId;
		
		JSONObject outerJson = task.getJson();
		updateServerLocationInfo(request, outerJson);
		if (requestId == "current") {
			updateLocalGmtCorrection(outerJson);
		}
		
		try {
			JSONObject visibleJson = null;
			
			// On a provider error, the existing cached node (created if missing) gets an "error"
			// entry holding the exception class name and message, so the old weather stays stored
			// with the error attached.
			Exception providerError = task.getError();
			if (providerError != null) {
				visibleJson = getRequestNode(locationId, requestId, true);
				JSONObject errorNode = createErrorNode(providerError);
				visibleJson.put("error", errorNode);
			}
			else if (outerJson == null) {
				throw new RuntimeException("response is null");
			}
			else {
				visibleJson = JsonUtil.getJson(outerJson, "weather");
				if (visibleJson == null) {
					if (D.beta) throw new RuntimeException("weather is null, response...\n" + outerJson.toString());
					D.severeStackTrace("weather is null, response...\n" + outerJson.toString());
					return;
				}
				// In beta builds each forecast interval is checked. A cloud value other than
				// clear, fair, partlyCloudy, mostlyCloudy or overcast throws with the task url,
				// and so does a precipitation intensity other than unknown, heavy, regular or
				// light. An interval that can't be read ends the check.
				if (D.beta && requestId == "forecast") {
					JSONArray forecastJson = JsonUtil.getArray(JsonUtil.getJson(visibleJson, "intervals", false), "interval", false);
					if (forecastJson != null) {
						int n = forecastJson.length();
						for (int i = 0; i < n; i++) {
							JSONObject intervalJson = null;
							try {
								intervalJson = (JSONObject)forecastJson.get(i);
							} catch (JSONException e) {
								D.severe(e);
								break;
							}
							JSONObject cloudsJson = JsonUtil.getJson(intervalJson, "sky/clouds", false);
							String value = JsonUtil.getAttribute(cloudsJson, "value");
							if (value != null && !RsUtil.equal(value, "clear") && !RsUtil.equal(value, "fair") && !RsUtil.equal(value, "partlyCloudy") && !RsUtil.equal(value, "mostlyCloudy") && !RsUtil.equal(value, "overcast")) {
								throw new RuntimeException("unexpected cloud value, value=\"" + value + "\"\nurl=" + task.getUrl());
							}
							JSONObject precJson = JsonUtil.getJson(intervalJson, "sky/precipitation", false);
							if (precJson == null) continue;
							String intensity = JsonUtil.getAttribute(precJson, "intensity");
							if (intensity != null && !RsUtil.equal(intensity, "unknown") && !RsUtil.equal(intensity, "heavy") && !RsUtil.equal(intensity, "regular") && !RsUtil.equal(intensity, "light")) {
								throw new RuntimeException("unexpected intensity value, value=\"" + intensity + "\"\nurl=" + task.getUrl());
							}
						}
					}
				}
				
				// The node is deep-cloned so the cache shares no objects with the task's response,
				// then tagged with nextUpdateSec before being stored. A missing httpHeaders node
				// returns early, which skips the stamps below and the invalidate.
				visibleJson = JsonUtil.deepClone(visibleJson);
				visibleJson.put("nextUpdateSec", outerJson.getString("nextUpdateSec"));
				setNode(locationId, requestId, visibleJson);
				
				JSONObject httpHeadersJson = JsonUtil.getJson(outerJson, "httpHeaders");
				if (httpHeadersJson == null) {
					D.severe("WeatherCache.this.fillResponse(), httpHeaders missing");
					return;
				}
				visibleJson.put("httpHeaders", JsonUtil.deepClone(httpHeadersJson));
			}
			// These stamps apply to both the success and error paths, and downloadTime is the
			// current GMT time in ISO form. The old noCache is removed first, so it does not
			// survive when the new request has no "no_cache" param.
			visibleJson.put("providerId", request.providerId);
			if (request.stationId != null) {
				visibleJson.put("stationId", request.stationId);
			}
			String downloadTime = TimeUtil.formatIsoDateAndTime(TimeUtil.createGmt(), Float.NaN);
			visibleJson.put("downloadTime", downloadTime);
			visibleJson.remove("noCache");
			String noCache = request.params.get("no_cache");
			if (noCache != null) visibleJson.put("noCache", noCache);
		}
		catch (JSONException e) {
			D.severe(e);
		}

		invalidate();
	}
	
	/**
	 * Normalizes the id, creates the location and weather nodes as needed, and replaces any
	 * earlier node for the request id.
	 */
	public void setNode(String locationId, String requestId, JSONObject json) {
		locationId = LocationUtil.normalizeId(locationId);
		JSONObject locationJson = getLocationNode(locationId, true);
		JSONObject weatherJson = JsonUtil.getJson(locationJson, "weather", true);
		try {
			weatherJson.put(requestId, json);
		} catch (JSONException e) {
			D.severe(e);
		}
		invalidate();
	}
	
	/**
	 * The provider id comes from weather/provider in the response. For "current", the station info
	 * is also taken from the response unless the request named a station. The LocationInfo is
	 * applied with a server delta only when the server info reports itself invalid.
	 */
	private void updateServerLocationInfo(WeatherRequest request, JSONObject response) {
		String locationId = request.locationId;
		String requestId = request.requestId;
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info == null) {
			D.severeStackTrace("WeatherManager.updateLocationInfo(), info missing, id=" + locationId);
			return;
		}

		ServerLocationInfo sInfo = info.getServerInfo();
		JSONObject providerJson = JsonUtil.getJson(response, "weather/provider");
		String providerId = JsonUtil.getAttribute(providerJson, "id");
		if (RsUtil.equal("current", requestId)) {
			sInfo.setCurrentProviderId(providerId);
			if (request.stationId == null) {
				StationInfo station = StationInfo.fromJson(JsonUtil.getJson(response, "weather/station"));
				sInfo.setStationInfo(station);
			}
		}
		else if (RsUtil.equal("forecast", requestId)) {
			sInfo.setForecastProviderId(providerId);
		}
		if (sInfo.isInvalid()) {
			sInfo.apply();
			info.requestDelta().server = true;
			info.apply();
		}
	}
	
	// error node with the exception class name as "id" and its message
	private JSONObject createErrorNode(Exception error) throws JSONException {
		String exceptionType = error.getClass().getName();
		String message = error.getMessage();
		JSONObject errorNode = new JSONObject();
		errorNode.put("id", exceptionType);
		errorNode.put("message", message);
		return errorNode;
	}
	
	/**
	 * With createIfMissing true every level is created, so callers can put into the result
	 * directly.
	 */
	public JSONObject getRequestNode(String id, String requestId, boolean createIfMissing) {
		JSONObject root = getLocationNode(id, createIfMissing);
		JSONObject childNode = (JSONObject) JsonUtil.getChild(root, "weather", createIfMissing);
		return (JSONObject) JsonUtil.getChild(childNode, requestId, createIfMissing);
	}

	private JSONObject getLocationNode(String locationId, boolean createIfMissing) {
		locationId = LocationUtil.normalizeId(locationId);

		JSONObject root = JsonUtil.getJson(myJson, "locations", createIfMissing);
		return (JSONObject) JsonUtil.getChild(root, locationId, createIfMissing);
	}

	@Override
	public JSONObject getJson() {
		return myJson;
	}

	/**
	 * Keys are removed exactly as passed, and any non-empty list invalidates the cache even if
	 * none of the keys was present.
	 */
	public void purgeLocations(ArrayList<String> locationIdList) {
		JSONObject root = JsonUtil.getJson(myJson, "locations");
		boolean changed = false;
	    for (String key: locationIdList) {
	    	root.remove(key);
	    	changed = true;
	    }
		if (changed) invalidate();
	}
		
	/**
	 * Process-wide flag, set before the server time is parsed, so the correction is tried at most
	 * once per process even if parsing fails.
	 */
	private static boolean ourLocalGmtCorrectionUpdated = false;
	
	private void updateLocalGmtCorrection(JSONObject outerJson) {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("Not main thread");
		
		// compares the server time with the local time shifted to GMT and corrects the local one if needed

		if (outerJson == null || ourLocalGmtCorrectionUpdated) return;
		ourLocalGmtCorrectionUpdated = true;
		
		String serverTimeIso = JsonUtil.getAttribute(outerJson, "serverTime");
		Date serverGmt = TimeUtil.parseIsoDateAndTime(serverTimeIso);
		if (serverGmt == null) return;
		
		// shift local time by the timezone offset to get GMT
		Date localGmt = new Date();
		// getTimezoneOffset gives the minutes local time lags GMT, for example -120 for UTC+2.
		// Adding 60000 ms for each of those minutes turns the local clock into GMT.
		localGmt.setTime(localGmt.getTime() + 60000L * localGmt.getTimezoneOffset());
		int delta = (int) (TimeUtil.getMinuteCount(serverGmt) - TimeUtil.getMinuteCount(localGmt));
		// The difference is rounded to the nearest 30 minutes. A delta of 44 gives 1.47, which
		// rounds to 1 and so 30; a delta of 10 gives 0.33, which rounds to 0, so small clock drift
		// yields no correction. Only a changed value is logged and stored.
		float rawCorrectionMinutes = (float)delta / (float)30;
		int correctionMinutes = Math.round(rawCorrectionMinutes) * 30;
		
		if (TimeUtil.getLocalGmtCorrectionMinutes() != correctionMinutes) {
			D.severe("Significant GMT difference between this computer and YoWindow server." +
					"\ndelta: " + correctionMinutes + " min, gmt correction: " + correctionMinutes + " min" +
					"\nserverGmt=" + serverGmt + "\nlocalGmt=" + localGmt);
			TimeUtil.setLocalGmtCorrectionMinutes(correctionMinutes);
		}
	}
}

/*
 * Keeps the ordered list of location ids, the home and selected ids and the geolocation switch. It
 * reads and writes them as JSON and turns the special home id into a concrete id and provider ids
 * for weather requests. Mutators do not notify anyone directly: they set flags on a pending
 * LocationManagerDelta through requestDelta or invalidate. A later apply call hands that delta to
 * onChange listeners on the main thread and clears it. While geolocation is enabled, the listener
 * is subscribed to the monitor given to setGeoLocationMonitor, and each monitor change marks home
 * as changed and applies at once.
 */
package yo.lib.model.location;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.thread.IThreadController;
import rs.lib.util.RsUtil;

import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.geo.GeoLocationMonitor;
import yo.lib.model.weather.WeatherRequest;

public class LocationManager {
	private ArrayList<String> myIds;
	private String myHomeId;
	private String mySelectedId;
	private GeoLocationInfo myGeoLocationInfo;
	private Context myContext;
	/**
	 * Runs on each monitor change. It flags home only while geolocation is enabled, then applies,
	 * so any other pending flags are dispatched in the same event.
	 */
	private EventListener onLastGeoLocationChange = new EventListener() {
		public void onEvent(Event e) {
			if (myIsGeoLocationEnabled) {
				requestDelta().home = true;
			}
			apply();
		}
	};

	private boolean myIsGeoLocationEnabled = false;
	public Signal onChange = new Signal();
	private LocationManagerDelta myDelta;
	/**
	 * True while onLastGeoLocationChange is registered with the monitor, so that adding and
	 * removing, and requestWatching and releaseWatching, stay paired.
	 */
	private boolean myIsMonitoringGeoLocation = false;

	private GeoLocationMonitor myGeoLocationMonitor;
	
	public LocationManager(Context context) {
		myContext = context;
		myGeoLocationInfo = new GeoLocationInfo();
		myIds = new ArrayList<String>();
	}
	
	public void dispose() {
		// Must run on the main thread; any other thread gets a RuntimeException.
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("Not main thread");
		if (myIsMonitoringGeoLocation) {
			myGeoLocationMonitor.onLastGeoLocationChange.remove(onLastGeoLocationChange);
			myIsMonitoringGeoLocation = false;
		}
		if (myGeoLocationMonitor != null) {
			myGeoLocationMonitor.dispose();
			myGeoLocationMonitor = null;
			myGeoLocationInfo = null;
		}
	}

	/**
	 * Must be set before start or setGeoLocationEnabled switches watching on or off, because
	 * updateGeoLocationWatching uses the monitor without a null check.
	 */
	public void setGeoLocationMonitor(GeoLocationMonitor monitor) {
		myGeoLocationMonitor = monitor;
	}
	
	public void start() {
		updateGeoLocationWatching();
	}
	
	/**
	 * Acts only when the wanted state differs from the current one, so repeated calls never
	 * register the listener twice or release watching more often than they request it.
	 */
	private void updateGeoLocationWatching() {
		boolean isNeedGeoLocationWatching = myIsGeoLocationEnabled;
		if (myIsMonitoringGeoLocation == isNeedGeoLocationWatching) return;
		myIsMonitoringGeoLocation = isNeedGeoLocationWatching;
		if (!myIsMonitoringGeoLocation) {
			myGeoLocationMonitor.onLastGeoLocationChange.remove(onLastGeoLocationChange);
			myGeoLocationMonitor.releaseWatching();
		}
		else {
			myGeoLocationMonitor.onLastGeoLocationChange.add(onLastGeoLocationChange);
			myGeoLocationMonitor.requestWatching();
		}
	}
	
	/**
	 * Returns the live list, not a copy. clear and readJson replace the list, so a reference held
	 * from here stops tracking later changes.
	 */
	public synchronized ArrayList<String> getIds() {
		return myIds;
	}
	
	public synchronized void clear() {
		myIds = new ArrayList<String>();
		invalidate();
	}

	public synchronized void add(String locationId) {
		myIds.add(locationId);
		invalidate();
	}

	public synchronized void addAt(String locationId, int index) {
		myIds.add(index, locationId);
		invalidate();
	}
	
	/**
	 * An unknown id is only logged and leaves the pending delta unchanged.
	 */
	public synchronized void remove(String id) {
		int index = myIds.indexOf(id);
		if (index == -1) D.severe("LocationManager, index not found, id=" + id); 
		else {
			myIds.remove(index);
			invalidate();
		}
	}
	
	public synchronized String getSelectedId() {
		return mySelectedId;
	}
	
	public synchronized void setSelectedId(String selectedId) {
		// Compares references, not contents, so an equal but distinct string still flags a
		// selection change.
		if (mySelectedId != selectedId) {
			mySelectedId = selectedId;
			requestDelta().selection = true;
		}
	}
	
	/**
	 * A null object is ignored without creating a delta. Otherwise home and selected are reset
	 * first, so attributes missing from the JSON leave them null.
	 */
	public synchronized void readJson(JSONObject json) throws JSONException {
		if (json == null) return;

		myHomeId = null;
		mySelectedId = null;
		
		myIsGeoLocationEnabled = JsonUtil.getBoolean(json, "geoLocationEnabled", false);
		
		JSONObject geoLocationNode = null;
		if (json.has("geoLocation")) geoLocationNode = json.getJSONObject("geoLocation");
		
		JSONObject lastGeoLocationNode = null;
		if (json.has("lastGeoLocation")) lastGeoLocationNode = json.getJSONObject("lastGeoLocation");
		
		// Geo info is read only if at least one of the two nodes exists; otherwise the previous
		// geo info is kept.
		if (geoLocationNode != null || lastGeoLocationNode != null) myGeoLocationInfo.readJson(geoLocationNode, lastGeoLocationNode);

		myIds = new ArrayList<String>();
		JSONArray a = JsonUtil.toArray(json.get("location"));
		int n = a.length();
		for (int i = 0; i < n; i++) {
			JSONObject o = a.getJSONObject(i);
			String id = JsonUtil.getAttribute(o, "id");
			id = LocationUtil.normalizeId(id);
			myIds.add(id);
		}

		// The home id is accepted only if LocationInfoCollection knows it; setHomeId also flags
		// home in the delta.
		String homeId = JsonUtil.getAttribute(json, "homeLocationId");
		if (homeId != null) {
			LocationInfo homeLocationInfo = LocationInfoCollection.geti().get(homeId);
			if (homeLocationInfo != null) setHomeId(homeId);
			else {
				String message = "home not found in LocationInfoCollection, homeId=" + homeId;
				D.severe(message);
			}
		}

		String selectedId = JsonUtil.getAttribute(json, "selectedId");
		if (selectedId != null) {
			// The selected id is checked after resolving, so the home id is validated through its
			// current target. The unresolved id is stored, and an unknown one falls back to
			// myHomeId.
			String resolvedSelectedId = resolveId(selectedId);
			LocationInfo info = LocationInfoCollection.geti().get(resolvedSelectedId);
			if (info != null) mySelectedId = selectedId;
			else {
				String message = "selectedId not found in LocationInfoCollection, resolvedSelectedId=" + resolvedSelectedId;
				D.severe(message);
				mySelectedId = myHomeId;
			}
		}

		
		// After a load every listener is told to refresh everything, regardless of which fields
		// changed.
		myDelta = requestDelta();
		myDelta.all = true;
	}
	
	/**
	 * Only the geoLocation node is written, not a lastGeoLocation node. Ids without a LocationInfo
	 * are skipped, so the written list can be shorter than myIds.
	 */
	public synchronized void writeJson(JSONObject j) throws JSONException {
		JsonUtil.setAttribute(j, "geoLocationEnabled", myIsGeoLocationEnabled);
		JsonUtil.setAttribute(j, "homeLocationId", myHomeId);
		JsonUtil.setAttribute(j, "selectedId", mySelectedId);
		
		JSONObject geoLocationNode = new JSONObject();
		myGeoLocationInfo.writeJson(geoLocationNode);
		j.put("geoLocation", geoLocationNode);
		
		JSONArray a = new JSONArray();
		j.put("location", a);
		for (int i = 0; i < myIds.size(); i++) {
			String id = myIds.get(i);
			LocationInfo info = LocationInfoCollection.geti().get(id);
			if (info == null) {
				D.severe("LocationManager.write(), LocationInfo missing, id=" + id);
				continue;
			}
			JSONObject o = new JSONObject();
			JsonUtil.setAttribute(o, "id", id);
			a.put(o);
		}
	}
	
	public synchronized GeoLocationInfo getGeoLocationInfo() {
		return myGeoLocationInfo;
	}
	
	/**
	 * Maps the home id to the geolocation id when geolocation is enabled and that id is known.
	 * Otherwise it maps to myHomeId, or to a fixed fallback id when no home is set. Any other id
	 * is normalized. Example: with geolocation off and myHomeId "X", resolving the home id returns
	 * "X", and a null input returns null.
	 */
	public synchronized String resolveId(String locationId) {
		String id = null;
		if (locationId == null) id = null;
		else if (Location.ID_HOME.equals(locationId)) {
			if (myIsGeoLocationEnabled) {
				id = myGeoLocationInfo.getLocationId();
				if (id != null) return id;
			}
			
			if (myHomeId != null) id = myHomeId;
			else {
				//fallback location when home is not set
				id = "2640729";
			}
		} 
		else {
			id = LocationUtil.normalizeId(locationId);
		}
		return id;
	}
	
	public synchronized String getSafeHomeId() {
		return resolveId(Location.ID_HOME);
	}
	
	public synchronized String getHomeId() {
		return myHomeId;
	}
	
	public synchronized void setHomeId(String homeId) {
		// Uses a reference comparison. A null id is logged as severe but is still stored and
		// flagged.
		if (myHomeId == homeId) return;
		
		if (homeId == null) {
			D.severe("setHomeId(), myHomeId is null");
		}
		
		myHomeId = homeId;
		requestDelta().home = true;
	}
	
	public synchronized String getLastGeoLocationId() {
		return myGeoLocationInfo.getLocationId();
	}

	
	public synchronized void setGeoLocationEnabled(boolean value) {
		if (myIsGeoLocationEnabled == value) return;
		myIsGeoLocationEnabled = value;
		// Flags home because resolveId for the home id depends on this switch, then starts or
		// stops watching to match.
		requestDelta().home = true;
		updateGeoLocationWatching();
	}
	
	public synchronized boolean isGeoLocationEnabled() {
		return myIsGeoLocationEnabled;
	}
	
	/**
	 * Returns false when nothing is pending. The delta is cleared before dispatch, so changes made
	 * by listeners build a fresh delta. Off the main thread the dispatch is queued, so listeners
	 * always run on the main thread; true means the event was dispatched or scheduled.
	 */
	public synchronized boolean apply() {
		IThreadController mainThreadController = RsSystemContext.geti().mainThreadController;
		if (myDelta == null) return false;
		final DeltaEvent event = new DeltaEvent("change", myDelta);
		myDelta = null;
		if (Thread.currentThread() == mainThreadController.getThread()) {
			onChange.dispatch(event);
		}
		else {
			mainThreadController.queueEvent(new Runnable() {
				public void run() {
					onChange.dispatch(event);
				}
			});
		}
		return true;
	}
	
	/**
	 * Selects the home id and makes the detected location home. A null info sets home to null,
	 * which setHomeId logs as severe.
	 */
	public void addFirstAutoDetectedLocation(LocationInfo info) {
		String autoDetectedId = null;
		if (info != null) {
			info.setIsAutoDetected(true);
			autoDetectedId = info.getId();
		}
		setSelectedId(Location.ID_HOME);
		setHomeId(autoDetectedId);
	}
	
	public synchronized LocationManagerDelta requestDelta() {
		if (myDelta == null) myDelta = new LocationManagerDelta();
		return myDelta;
	}
	
	public synchronized void invalidate() {
		LocationManagerDelta d = requestDelta();
		d.all = true;
	}

	public GeoLocationMonitor getGeoLocationMonitor() {
		return myGeoLocationMonitor;
	}

	public synchronized boolean have(String id) {
		return myIds.indexOf(id) != -1;
	}
	
	public synchronized int indexOf(String id) {
		return myIds.indexOf(id);
	}
	
	/**
	 * Returns null if the resolved location is unknown. For the home id, a location with station
	 * info uses its own provider first, and then the geolocation provider applies when geolocation
	 * is enabled. Next, an id equal to the geolocation id takes the geolocation provider. Last
	 * comes the location's own provider.
	 */
	public synchronized String getCurrentProviderId(String id) {
		String resolvedId = resolveId(id);
		LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
		if (info == null) return null;
		String providerId;
		if (RsUtil.equal(id, Location.ID_HOME)) {
			StationInfo stationInfo = info.getStationInfo();
			if (stationInfo != null) return info.getCurrentProviderId();
				
			boolean isHomeGeoLocationUsed = RsUtil.equal(Location.ID_HOME, id) && isGeoLocationEnabled();
			if (isHomeGeoLocationUsed) {
				providerId = myGeoLocationInfo.getCurrentProviderId();
				if (providerId != null) return providerId;
			}
		}
			
		boolean isGeoInfo = myGeoLocationInfo != null && RsUtil.equal(id, myGeoLocationInfo.getLocationId());
		if (isGeoInfo) {
			providerId = myGeoLocationInfo.getCurrentProviderId();
			if (providerId != null) return providerId;
		}
			
		providerId = info.getCurrentProviderId();
		return providerId;
	}

	public synchronized String getForecastProviderId(String id) {
		String providerId;
		// For the home id, the geolocation forecast provider wins whenever it is non-null, whether
		// or not geolocation is enabled.
		if (RsUtil.equal(id, Location.ID_HOME)) {
			providerId = myGeoLocationInfo.getForecastProviderId();
			if (providerId != null) return providerId;
		}
		
		String resolvedId = resolveId(id);
		LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
		providerId = info == null ? null : info.getForecastProviderId();
		return providerId;
	}

	public synchronized WeatherRequest createCurrentLoadRequest(String id) {
		if (id == null) throw new RuntimeException("id is null");
		// The request is keyed by the resolved id, but the provider lookup gets the original id,
		// because the home rules in getCurrentProviderId need the unresolved id.
		String resolvedId = resolveId(id);
		WeatherRequest r = new WeatherRequest(resolvedId, "current");
		r.params = new HashMap<String, String>();
		r.providerId = getCurrentProviderId(id);

		LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
		if (info != null) {
			StationInfo stationInfo = info.getStationInfo();
			r.stationId = stationInfo != null ? stationInfo.getId() : null;
			String icao = info.getIcao();
			if (icao != null) r.params.put("icao", icao);
		}
		return r;
	}

	public synchronized WeatherRequest createForecastLoadRequest(String id) {
		if (id == null) throw new RuntimeException("id is null");
		String resolvedId = resolveId(id);
		WeatherRequest r = new WeatherRequest(resolvedId, "forecast");
		r.params = new HashMap<String, String>();

		String providerId = getForecastProviderId(id);
		// A null provider leaves the default that WeatherRequest sets for providerId.
		if (providerId != null) {
			r.providerId = providerId;
		}

		return r;
	}
	
	public boolean isAndroidGeoLocationEnabled() {
		// On API 19 and above the location mode setting decides. If that setting is missing,
		// locationMode stays 0, which equals LOCATION_MODE_OFF, so the result is false. Older
		// versions report enabled when any location provider is allowed.
		if (Build.VERSION.SDK_INT >= 19) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(myContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		}
		else {
			String locationProviders = Settings.Secure.getString(myContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

}

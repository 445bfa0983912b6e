/*
 * Tracks which place a location id stands for and reports changes. Both setLocationId and a home
 * change from the manager run resolve(). resolve() asks the LocationManager for the id, normalizes
 * it, moves the info listener to the matching LocationInfo, and points the weather at a newly
 * resolved place. apply() then sends the gathered delta in one dispatch. Events from the manager
 * and the info are queued onto the creating thread's controller, and queued work is dropped once
 * the location is disposed.
 */
package yo.lib.model.location;

import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsUtil;

import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.weather.LocationWeather;

/**
 * The live model of one location id (possibly the home alias ID_HOME) on the thread that made it:
 * the id resolved through the LocationManager, its LocationInfo and its weather. Changes go out
 * through onChange as a DeltaEvent with a LocationDelta, on that thread.
 */
public class Location {
	public static final String ID_HOME = "#home";

	public String name;
	public Signal onChange = new Signal();
	public LocationWeather weather;
	private LocationManager myLocationManager;
	private IThreadController myThreadController;
	private String myLocationId;
	/**
	 * Normalized result of resolving myLocationId; null before the first resolve.
	 */
	private String myResolvedId;
	private LocationInfo myInfo;
	/**
	 * Changes gathered through requestDelta until apply() dispatches and clears them.
	 */
	private LocationDelta myDelta;
	private boolean myIsDisposed;

	private EventListener onManagerChange = new EventListener() {
		public void onEvent(Event event) {
			LocationManagerDelta d = (LocationManagerDelta)((DeltaEvent)event).delta;
			// Only full or home changes can alter what the id resolves to.
			if (!d.all && !d.home) return;
			// Work is queued on the controller this location was made with, so resolving and
			// dispatching happen on that thread.
			myThreadController.queueEvent(new Runnable() {
				public void run() {
					if (myIsDisposed) return;
					requestDelta().home = true;
					resolve();
					apply();
				}
			});
		}
	};

	private EventListener onInfoChange = new EventListener() {
		public void onEvent(Event event) {
			myThreadController.queueEvent(new Runnable() {
				public void run() {
					if (myIsDisposed) return;
					requestDelta().info = true;
					apply();
				}
			});
		}
	};

	public Location(LocationManager manager, String name) {
		this.name = name;
		myLocationManager = manager;
		myThreadController = RsThreadManager.getCurrentThreadController();
		// Falls back to the main thread controller when the creating thread has none.
		if (myThreadController == null) myThreadController = RsSystemContext.geti().mainThreadController;
		weather = new LocationWeather(this);
		manager.onChange.add(onManagerChange);
	}

	public void dispose() {
		myIsDisposed = true;
		myLocationManager.onChange.remove(onManagerChange);
		if (myInfo != null) myInfo.onChange.remove(onInfoChange);
		weather.dispose();
	}

	public void setLocationId(String id) {
		// Setting the same id again marks and dispatches nothing.
		if (RsUtil.equal(myLocationId, id)) return;
		myLocationId = id;
		requestDelta().all = true;
		resolve();
		apply();
	}

	/**
	 * Resolves the id again; a new resolved id points the weather at the new place.
	 */
	private void resolve() {
		String id = LocationUtil.normalizeId(myLocationManager.resolveId(myLocationId));
		LocationInfo info = LocationInfoCollection.geti().get(id);
		// The listener moves only when the collection returns a different object. This also
		// catches a new info stored under the same id.
		if (info != myInfo) {
			if (myInfo != null) myInfo.onChange.remove(onInfoChange);
			myInfo = info;
			if (info != null) info.onChange.add(onInfoChange);
		}
		// Re-resolving to the same id leaves the weather alone, but any flags already marked still
		// go out in apply().
		if (RsUtil.equal(id, myResolvedId)) return;
		myResolvedId = id;
		requestDelta().all = true;
		// A null id changes the resolved id and the delta but does not redirect the weather.
		if (id != null) weather.onLocationChange();
	}

	public String getLocationId() {
		return myLocationId;
	}

	public String getResolvedId() {
		return myResolvedId;
	}

	/**
	 * Looks the info up in the collection on each call rather than returning the listened-to one.
	 */
	public LocationInfo getInfo() {
		return LocationInfoCollection.geti().get(myResolvedId);
	}

	public LocationManager getLocationManager() {
		return myLocationManager;
	}

	public IThreadController getThreadController() {
		return myThreadController;
	}

	public String getCurrentProviderId() {
		return myLocationManager.getCurrentProviderId(myLocationId);
	}

	public GeoLocationInfo getGeoLocationInfo() {
		return myLocationManager.getGeoLocationInfo();
	}

	public boolean isGeoLocation() {
		return ID_HOME.equals(myLocationId) && myLocationManager.isGeoLocationEnabled();
	}

	public boolean isHome() {
		// Compares with a fresh resolution of home, so a place chosen by its own id can also count
		// as home.
		return myResolvedId != null && myResolvedId.equals(myLocationManager.resolveId(ID_HOME));
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}

	public LocationDelta requestDelta() {
		if (myDelta == null) myDelta = new LocationDelta();
		return myDelta;
	}

	/**
	 * The delta is cleared before dispatching, so a listener that calls requestDelta starts a new
	 * delta for the next apply().
	 */
	public void apply() {
		LocationDelta delta = myDelta;
		if (delta == null) return;
		myDelta = null;
		onChange.dispatch(new DeltaEvent("change", delta));
	}

	@Override
	public String toString() {
		return "Location " + name + ", id=" + myLocationId + ", resolvedId=" + myResolvedId;
	}
}

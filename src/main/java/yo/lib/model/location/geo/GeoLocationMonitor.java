/*
 * Holds the bookkeeping shared by device location monitors: a count of watch requests and the list
 * of pending request tasks. Every change to either calls updateWatching(). There the subclass
 * decides from the count and the list whether the device must be watched. dispose() drops the
 * tasks and, if watching was requested, zeroes the count and lets the subclass react.
 */
package yo.lib.model.location.geo;

import android.content.Context;

import java.util.ArrayList;

import rs.lib.event.Signal;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;

/**
 * Base of a device location monitor: counts who wants the position watched and keeps the pending
 * GeoLocationRequestTasks; the subclass watches the device in updateWatching() and dispatches
 * onLastGeoLocationChange when a fix resolves to a location.
 */
public abstract class GeoLocationMonitor {
	protected static boolean TRACE = false;
	protected static boolean DEBUG_LOCATION = false;
	protected static boolean DEBUG_MOCK_LOCATIONS = false;
	protected static double debugLatitude = Double.NaN;
	protected static double debugLongitude = Double.NaN;

	public Signal onLastGeoLocationChange = new Signal();
	protected LocationManager myLocationManager;
	protected Context myContext;
	protected android.location.Location myAndroidLocation;
	protected LocationInfo myLocationInfo;
	protected ArrayList<GeoLocationRequestTask> myLocationRequestTasks = new ArrayList<GeoLocationRequestTask>();
	/**
	 * Raised by requestWatching and lowered by releaseWatching. Each request needs one release,
	 * and the count is not clamped at zero.
	 */
	protected int myWatchingRequestCount;

	public GeoLocationMonitor(LocationManager locationManager, Context context) {
		myLocationManager = locationManager;
		myContext = context;
	}

	public void dispose() {
		myLocationRequestTasks.clear();
		// updateWatching runs here only for a non-zero count. The tasks are cleared first, so the
		// subclass sees an empty list.
		if (myWatchingRequestCount != 0) {
			myWatchingRequestCount = 0;
			updateWatching();
		}
	}

	public void requestWatching() {
		myWatchingRequestCount++;
		updateWatching();
	}

	public void releaseWatching() {
		myWatchingRequestCount--;
		updateWatching();
	}

	void addRequestTask(GeoLocationRequestTask task) {
		myLocationRequestTasks.add(task);
		updateWatching();
	}

	void removeRequestTask(GeoLocationRequestTask task) {
		// Only a task that was in the list triggers updateWatching, so removing it a second time
		// does nothing.
		if (myLocationRequestTasks.remove(task)) updateWatching();
	}

	protected abstract void updateWatching();
}

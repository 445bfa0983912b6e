/*
 * The constructor subscribes to WeatherManager.onWeatherReceived. Finished forecast loads for this
 * location are moved onto the location's thread, where updateData rebuilds the linked
 * WeatherPoints from the cached node and onChange fires. onLocationChange gives the auto-updater a
 * new request and rebuilds at once. reload posts a cache-bypassing WeatherLoadTask on the main
 * handler unless one is already loading. The lookups scan whichever point list is current, and
 * dispose must be called to leave the manager's signal.
 */
package yo.lib.model.location.weather;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.Location;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherManagerEvent;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.model.Weather;

/**
 * Forecast of one Location: the intervals of WeatherManager's "forecast" node for the resolved id
 * as linked WeatherPoints, renewed (and onChange dispatched) on the location's thread.
 */
public class ForecastWeather {
	/**
	 * updateData replaces this list rather than editing it, so a reader that copies the reference
	 * keeps one consistent list.
	 */
	public ArrayList<WeatherPoint> forecastPoints = new ArrayList<WeatherPoint>();
	public Signal onChange = new Signal();
	private Location myLocation;
	private WeatherUpdater myAutoUpdater = new WeatherUpdater();
	private JSONObject myDebugJson;

	private EventListener onWeatherReceived = new EventListener() {
		public void onEvent(Event event) {
			final WeatherManagerEvent e = (WeatherManagerEvent)event;
			// The first filter runs on the delivering thread: only forecast loads count, and a
			// disposed location is ignored.
			if (!"forecast".equals(e.getRequestId()) || myLocation == null || myLocation.isDisposed()) return;
			// The rebuild and dispatch run on the location's own thread. myLocation is checked
			// again there because dispose may have cleared it in the meantime.
			myLocation.getThreadController().queueEvent(new Runnable() {
				public void run() {
					// Loads for every location share the signal, so only an event whose id equals
					// this location's resolved id triggers a rebuild.
					if (myLocation == null || !RsUtil.equal(e.getLocationId(), myLocation.getResolvedId())) return;
					updateData();
					onChange.dispatch(new DeltaEvent("change", new Object()));
				}
			});
		}
	};

	public ForecastWeather(Location location) {
		myLocation = location;
		// The name is appended to the names of the tasks the updater starts.
		myAutoUpdater.name = "forecast/" + location.name;
		// This subscription keeps the object in the manager's signal until dispose removes it.
		WeatherManager.geti().onWeatherReceived.add(onWeatherReceived);
	}

	public void dispose() {
		WeatherManager.geti().onWeatherReceived.remove(onWeatherReceived);
		myAutoUpdater.dispose();
		// Once the location is null, runnables already queued return early.
		myLocation = null;
	}

	public void onLocationChange() {
		// The location id may have changed, so the updater gets a fresh request, which resets its
		// retry count, before the points are rebuilt from the cache.
		myAutoUpdater.setRequest(createLoadRequest());
		updateData();
		onChange.dispatch(new DeltaEvent("change", new Object()));
	}

	private WeatherRequest createLoadRequest() {
		return myLocation.getLocationManager().createForecastLoadRequest(myLocation.getLocationId());
	}

	public void reload(boolean force) {
		// Without a server address nothing can be loaded, so the call does nothing.
		if (YoServer.geti() == null) return;
		final WeatherRequest request = createLoadRequest();
		// Ignoring the local cache makes the task download even while the cached forecast is still
		// fresh. Force also adds a no_cache parameter for the server.
		request.setIgnoreLocalCache(true);
		request.setForceUpdate(force);
		// Posted to the main-thread handler. A load already in flight for the same location and
		// forecast makes this call do nothing.
		RsSystemContext.geti().getHandler().post(new Runnable() {
			public void run() {
				if (WeatherManager.geti().isLoading(request.locationId, "forecast")) return;
				WeatherLoadTask task = new WeatherLoadTask(request);
				task.setName(task.getName() + ", from ForecastWeather.reload()");
				task.setForce(request.getForceUpdate());
				task.start();
			}
		});
	}

	public void setAutoUpdate(boolean value) {
		myAutoUpdater.setEnabled(value);
	}

	public WeatherUpdater getAutoUpdater() {
		return myAutoUpdater;
	}

	public void setDebugJson(JSONObject json) {
		myDebugJson = json;
		updateData();
	}

	private void updateData() {
		ArrayList<WeatherPoint> points = new ArrayList<WeatherPoint>();
		// The lock is held on the manager because taskFinished updates the cache under the same
		// lock, so the node is not read while it is being rewritten.
		synchronized (WeatherManager.geti()) {
			// A node set through setDebugJson takes the place of the cached one.
			JSONObject json = myDebugJson;
			if (json == null) json = WeatherManager.geti().getRequestNode(myLocation.getResolvedId(), "forecast", false);
			// The loop guards against a null array, which leaves the point list empty.
			JSONArray intervals = JsonUtil.getArray(JsonUtil.getJson(json, "intervals"), "interval");
			for (int i = 0; intervals != null && i < intervals.length(); i++) {
				JSONObject interval = intervals.optJSONObject(i);
				Date start = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(interval, "start"));
				Date end = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(interval, "end"));
				// Intervals without a parseable start or end are skipped, and the previous point
				// then links to the next one that is kept.
				if (start == null || end == null) continue;
				Weather weather = new Weather();
				weather.reflectJson(interval);
				weather.apply();
				WeatherPoint point = new WeatherPoint(start, end, weather);
				// Each point links to its successor, which findTemperatureForGmt uses to
				// interpolate.
				if (points.size() != 0) points.get(points.size() - 1).next = point;
				points.add(point);
			}
		}
		forecastPoints = points;
	}

	/**
	 * Index of the point whose interval holds the GMT time, or -1.
	 */
	public int findForecastPointIndexForGmt(Date gmt) {
		ArrayList<WeatherPoint> points = forecastPoints;
		long t = gmt.getTime();
		for (int i = 0; i < points.size(); i++) {
			WeatherPoint p = points.get(i);
			// The start is inclusive and the end exclusive: at 12:00, with points 09:00-12:00 and
			// 12:00-15:00, index 1 is returned.
			if (p.getStart().getTime() <= t && t < p.getEnd().getTime()) return i;
		}
		return -1;
	}

	public WeatherPoint findForecastPointForGmt(Date gmt) {
		ArrayList<WeatherPoint> points = forecastPoints;
		int i = findForecastPointIndexForGmt(gmt);
		return i == -1 ? null : points.get(i);
	}

	public Weather findWeatherForGmt(Date gmt) {
		WeatherPoint p = findForecastPointForGmt(gmt);
		return p == null ? null : p.getWeather();
	}

	/**
	 * The point's temperature moved toward the next point's by how far the time is into the point;
	 * NaN outside the forecast.
	 */
	public float findTemperatureForGmt(Date gmt) {
		WeatherPoint p = findForecastPointForGmt(gmt);
		if (p == null) return Float.NaN;
		float t = p.getWeather().temperature.getValue();
		// The last point has no successor, so its own temperature is returned unchanged.
		if (p.getNext() == null) return t;
		// k is the fraction of the interval that has passed. Example: start 12:00, end 15:00 and
		// time 13:00 give k = 1/3, so temperatures of 10 and then 16 give 10 + 6/3 = 12.
		float k = (float)(gmt.getTime() - p.getStart().getTime()) / (p.getEnd().getTime() - p.getStart().getTime());
		return t + (p.getNext().getWeather().temperature.getValue() - t) * k;
	}
}

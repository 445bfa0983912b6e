package yo.lib.model.weather;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.task.NewTaskEvent;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;

/**
 * Owns the weather cache (a file in the app's files folder) and the running weather loads.
 * Signals: onNewTask (NewTaskEvent) when a load starts, onWeatherReceived (WeatherManagerEvent)
 * when a load has gone into the cache, onProviderChange when the global provider changes.
 * Make it first on the main thread, where the cache works.
 */
public class WeatherManager {
	private static WeatherManager ourInstance;

	public Signal onNewTask = new Signal();
	public Signal onWeatherReceived = new Signal();
	public Signal onProviderChange = new Signal();
	private WeatherCache myCache;
	private ArrayList<WeatherLoadTask> myTasks = new ArrayList<WeatherLoadTask>();
	private String myCurrentProviderId;

	public static synchronized WeatherManager geti() {
		if (ourInstance == null) {
			ourInstance = new WeatherManager();
			ourInstance.start();
		}
		return ourInstance;
	}

	private WeatherManager() {
		myCache = new WeatherCache();
		myCache.path = new File(RsSystemContext.geti().getContext().getFilesDir(), "weatherCache.json").getPath();
	}

	private void start() {
		Runnable load = new Runnable() {
			public void run() {
				myCache.load();
			}
		};
		if (Thread.currentThread() == RsSystemContext.geti().mainThreadController.getThread()) load.run();
		else RsSystemContext.geti().mainThreadController.queueEvent(load);
	}

	public WeatherCache getCache() {
		return myCache;
	}

	/**
	 * After the cache file loads, the weather of locations no longer known is dropped.
	 */
	public void onWeatherCacheLoad() {
		if (LocationInfoCollection.geti().cloneCollectedIds().isEmpty()) return;
		JSONObject locations = JsonUtil.getJson(myCache.getJson(), "locations");
		if (locations == null) return;
		ArrayList<String> unused = new ArrayList<String>();
		Iterator<String> keys = locations.keys();
		while (keys.hasNext()) {
			String id = keys.next();
			if (LocationInfoCollection.geti().get(id) == null) unused.add(id);
		}
		if (unused.size() != 0) myCache.purgeLocations(unused);
	}

	public synchronized JSONObject getRequestNode(String locationId, String requestId, boolean create) {
		return myCache.getRequestNode(locationId, requestId, create);
	}

	/**
	 * True when nothing is cached, the last load failed or the server's nextUpdateSec has passed.
	 */
	public boolean needWeatherUpdate(String locationId, String requestId) {
		return findUpdateDelayMs(locationId, requestId) == 0;
	}

	/**
	 * Ms until the cached weather is due (its download time plus nextUpdateSec); 0 when it is due.
	 */
	synchronized long findUpdateDelayMs(String locationId, String requestId) {
		JSONObject node = getRequestNode(locationId, requestId, false);
		if (node == null || node.has("error")) return 0;
		Date downloadTime = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(node, "downloadTime"));
		float nextUpdateSec = JsonUtil.getFloat(node, "nextUpdateSec");
		if (downloadTime == null || Float.isNaN(nextUpdateSec)) return 0;
		return Math.max(0, downloadTime.getTime() + (long)(nextUpdateSec * 1000) - TimeUtil.createGmt().getTime());
	}

	public synchronized boolean isLoading(String locationId, String requestId) {
		return findTask(locationId, requestId) != null;
	}

	private WeatherLoadTask findTask(String locationId, String requestId) {
		locationId = LocationUtil.normalizeId(locationId);
		for (WeatherLoadTask task : myTasks) {
			WeatherRequest r = task.getRequest();
			if (RsUtil.equal(LocationUtil.normalizeId(r.locationId), locationId) && RsUtil.equal(r.requestId, requestId)) return task;
		}
		return null;
	}

	void taskStarted(WeatherLoadTask task) {
		synchronized (this) {
			myTasks.add(task);
		}
		onNewTask.dispatch(new NewTaskEvent(task));
	}

	/**
	 * Main thread: the response (or the error, which keeps the cached weather) goes into the cache.
	 */
	void taskFinished(WeatherLoadTask task) {
		synchronized (this) {
			myTasks.remove(task);
			myCache.update(task);
		}
		WeatherRequest r = task.getRequest();
		onWeatherReceived.dispatch(new WeatherManagerEvent("weatherReceived", r.locationId, r.requestId));
	}

	public String getCurrentProviderId() {
		return myCurrentProviderId;
	}

	/**
	 * The user's choice of current weather provider, for locations that have none of their own.
	 */
	public void setCurrentProviderId(String id) {
		if (RsUtil.equal(myCurrentProviderId, id)) return;
		myCurrentProviderId = id;
		onProviderChange.dispatch(null);
	}
}

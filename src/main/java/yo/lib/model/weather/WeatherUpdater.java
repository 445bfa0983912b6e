/*
 * setRequest and setEnabled both reschedule, and so does each received load of the matching
 * request, which also counts consecutive errors in myRetryCount. schedule posts onTimer on the
 * main handler with either the cache delay or a retry interval. onTimer starts a non-forced
 * WeatherLoadTask unless one is already running. dispose must be called to leave the manager's
 * signal.
 */
package yo.lib.model.weather;

import android.os.Handler;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RsUtil;

/**
 * Keeps the weather of one request fresh while enabled: loads it when the cached copy is due
 * (the server's nextUpdateSec after its download), and after a failed load retries at the server
 * retry intervals (ms), the last one repeating. Works on the main thread.
 */
public class WeatherUpdater {
	public static final long[] DEFAULT_RETRY_INTERVALS = {60000, 5 * 60000, 15 * 60000, 30 * 60000};
	public static final long[] LONG_CURRENT_RETRY_INTERVALS = {5 * 60000, 15 * 60000, 30 * 60000, 60 * 60000};
	public static final long[] LONG_FORECAST_RETRY_INTERVALS = {15 * 60000, 60 * 60000, 3 * 60 * 60000};

	public String name;
	private WeatherRequest myRequest;
	private boolean myIsEnabled;
	private long[] myRetryIntervals = DEFAULT_RETRY_INTERVALS;
	private int myRetryCount;
	private Handler myHandler = RsSystemContext.geti().getHandler();

	private Runnable onTimer = new Runnable() {
		public void run() {
			// A load already running for this request will itself trigger onWeatherReceived and a
			// reschedule, so the timer just skips.
			if (myRequest == null || WeatherManager.geti().isLoading(myRequest.locationId, myRequest.requestId)) return;
			WeatherLoadTask task = new WeatherLoadTask(myRequest);
			task.setName(task.getName() + ", from WeatherUpdater " + name);
			task.setForce(false);
			task.start();
		}
	};

	private EventListener onWeatherReceived = new EventListener() {
		public void onEvent(Event event) {
			WeatherManagerEvent e = (WeatherManagerEvent)event;
			WeatherRequest r = myRequest;
			if (r == null || !RsUtil.equal(e.getLocationId(), r.locationId) || !RsUtil.equal(e.getRequestId(), r.requestId)) return;
			JSONObject node = WeatherManager.geti().getRequestNode(r.locationId, r.requestId, false);
			// An error node in the cache counts one more consecutive failure. A successful load
			// resets the count to 0, and the cache delay takes over.
			myRetryCount = node != null && node.has("error") ? myRetryCount + 1 : 0;
			schedule();
		}
	};

	public WeatherUpdater() {
		WeatherManager.geti().onWeatherReceived.add(onWeatherReceived);
	}

	public void dispose() {
		WeatherManager.geti().onWeatherReceived.remove(onWeatherReceived);
		myHandler.removeCallbacks(onTimer);
		myRequest = null;
	}

	public void setRequest(WeatherRequest request) {
		myRequest = request;
		// A new request starts from its cache delay rather than from earlier failures.
		myRetryCount = 0;
		schedule();
	}

	public void setEnabled(boolean value) {
		myIsEnabled = value;
		schedule();
	}

	public void setServerRetryIntervals(long[] intervals) {
		myRetryIntervals = intervals;
	}

	private void schedule() {
		// Cancelling first keeps at most one timer pending.
		myHandler.removeCallbacks(onTimer);
		WeatherRequest r = myRequest;
		if (!myIsEnabled || r == null || D.NO_WEATHER_AUTO_UPDATE) return;
		long delay;
		// A retry count of 1 picks the first interval, and counts past the end stay on the last
		// one. With the default intervals, failure 1 waits 60000 ms, and failure 4 and later wait
		// 1800000 ms.
		if (myRetryCount != 0) delay = myRetryIntervals[Math.min(myRetryCount, myRetryIntervals.length) - 1];
		else delay = WeatherManager.geti().findUpdateDelayMs(r.locationId, r.requestId);
		// A delay of 0, meaning nothing is cached, the last load failed or the cache is due, runs
		// the timer as soon as the handler gets to it.
		myHandler.postDelayed(onTimer, delay);
	}
}

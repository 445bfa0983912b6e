/*
 * doStart decides whether to load at all, builds the URL from the request and YoServer, registers
 * with WeatherManager and starts a URLLoader. Completion and IO error both reach one listener,
 * which parses the body, stores any error on the task, reports to the manager so it can cache the
 * result and signal onWeatherReceived, and then ends the task.
 */
package yo.lib.model.weather;

import android.net.Uri;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.net.URLLoader;
import rs.lib.net.URLLoaderEvent;
import rs.lib.task.Task;
import rs.lib.time.TimeUtil;
import rs.lib.util.StringUtil;

import yo.lib.model.server.YoServer;

/**
 * Downloads the weather of one WeatherRequest from the server into WeatherManager's cache (main
 * thread). A cache that is still fresh is not reloaded unless forced or told to ignore it; force
 * also asks the server to bypass its own cache.
 */
public class WeatherLoadTask extends Task {
	/** how far ahead a forecast is asked for */
	public static final int FORECAST_DAYS = 10;

	private WeatherRequest myRequest;
	private boolean myForce;
	private String myUrl;
	private JSONObject myJson;
	private URLLoader myLoader;

	/**
	 * Both loader events share this listener, so success and IO error follow one path, and a body
	 * that cannot be parsed becomes the error.
	 */
	private EventListener onLoaderFinish = new EventListener() {
		public void onEvent(Event event) {
			URLLoaderEvent e = (URLLoaderEvent)event;
			Exception error = e.error;
			if (error == null) {
				try {
					myJson = new JSONObject(new String(myLoader.getData(), "UTF-8"));
				} catch (Exception parseError) {
					error = parseError;
				}
			}
			// The error is stored before taskFinished, which hands this task to the cache update.
			myError = error;
			// The manager is told of every finish, failed or not, because it removes the task from
			// its loading list. Without this, isLoading would keep blocking later loads of this
			// request.
			WeatherManager.geti().taskFinished(WeatherLoadTask.this);
			if (error != null) errorFinish(error);
			else done();
		}
	};

	public WeatherLoadTask(WeatherRequest request) {
		myRequest = request;
		setName("WeatherLoadTask " + request.locationId + "/" + request.requestId);
	}

	public void setForce(boolean value) {
		myForce = value;
	}

	@Override
	protected void doStart() {
		WeatherManager manager = WeatherManager.geti();
		// A fresh cache ends the task at once, without contacting the server or registering with
		// the manager.
		if (!myForce && !myRequest.isIgnoreLocalCache() && !manager.needWeatherUpdate(myRequest.locationId, myRequest.requestId)) {
			done();
			return;
		}
		if (YoServer.geti() == null) {
			errorFinish(new IllegalStateException("no server URL set"));
			return;
		}
		// A unique no_cache parameter asks the server to bypass its own cache. It stays in the
		// request's params map afterwards.
		if (myForce) myRequest.params.put("no_cache", StringUtil.generateNoCacheString());
		myUrl = createUrl();
		// The task is registered before loading starts, so isLoading reports it from this point
		// on.
		manager.taskStarted(this);
		myLoader = new URLLoader();
		myLoader.addEventListener("onLoaderComplete", onLoaderFinish);
		myLoader.addEventListener("onLoaderIOError", onLoaderFinish);
		myLoader.load(myUrl);
	}

	/**
	 * "<script>?request=weather&version=2&location=<id>&output=current|forecast[&provider=..]
	 * [&station=..][&start=..&end=.. for a forecast][&<param>=<value>...]"
	 */
	private String createUrl() {
		YoServer server = YoServer.geti();
		StringBuilder b = new StringBuilder(server.getServerScriptUrl());
		b.append("?request=weather&version=").append(server.version);
		b.append("&location=").append(Uri.encode(myRequest.locationId));
		b.append("&output=").append(myRequest.requestId);
		if (myRequest.providerId != null) b.append("&provider=").append(Uri.encode(myRequest.providerId));
		if (myRequest.stationId != null) b.append("&station=").append(Uri.encode(myRequest.stationId));
		if ("forecast".equals(myRequest.requestId)) {
			long now = TimeUtil.createGmt().getTime();
			// The forecast window runs from 3 hours ago to FORECAST_DAYS ahead, that is from now -
			// 10800000 ms to now + 864000000 ms.
			b.append("&start=").append(TimeUtil.formatIsoDateAndTime(new Date(now - 3 * 3600000L)));
			b.append("&end=").append(TimeUtil.formatIsoDateAndTime(new Date(now + FORECAST_DAYS * 24 * 3600000L)));
		}
		for (Map.Entry<String, String> p : myRequest.params.entrySet()) {
			// Parameter keys are appended as they are; only the values are encoded.
			b.append("&").append(p.getKey()).append("=").append(Uri.encode(p.getValue()));
		}
		return b.toString();
	}

	public WeatherRequest getRequest() {
		return myRequest;
	}

	public JSONObject getJson() {
		return myJson;
	}

	public String getUrl() {
		return myUrl;
	}
}

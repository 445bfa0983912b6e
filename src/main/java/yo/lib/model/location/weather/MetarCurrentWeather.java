/*
 * Keeps one location's current weather in sync with the shared weather data held by
 * WeatherManager. The constructor subscribes three listeners to WeatherManager signals, and each
 * queues its work on the location's thread controller. That work refreshes the Weather and
 * WeatherLink from the "current" request node through updateData, then dispatches onChange or
 * onNewTask. onLocationChange rebuilds the auto-updater request and posts an ICAO check, and
 * reload posts a load task that bypasses the local cache. dispose unsubscribes the listeners and
 * later clears the location on the main thread, after which the load-task listener ignores events.
 */
package yo.lib.model.location.weather;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.task.NewTaskEvent;
import rs.lib.thread.IThreadController;
import rs.lib.util.RsUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherManagerEvent;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.WeatherLink;

public class MetarCurrentWeather {
	private Weather myWeather;
	private WeatherLink myWeatherLink;
	private WeatherUpdater myAutoUpdater;
	private Location myLocation;
	private JSONObject myDebugJson;
	private String myLastResponseProviderId;
	
	/**
	 * The updater is named "current/" followed by the location name, so a location named Paris
	 * gives "current/Paris".
	 */
	public MetarCurrentWeather (Location location) {
		myLocation = location;
		myWeather = new Weather();
		myWeatherLink = new WeatherLink();
		myAutoUpdater = new WeatherUpdater();
		myAutoUpdater.name = "current/" + myLocation.name;
		WeatherManager.geti().onNewTask.add(onLoadTaskLaunch);
		WeatherManager.geti().onWeatherReceived.add(onWeatherChange);
		WeatherManager.geti().onProviderChange.add(onGlobalProviderChange);
		onChange = new Signal();
		onNewTask = new Signal();
	}
	
	/**
	 * The listeners are removed at once, but myAutoUpdater and myLocation are cleared only when
	 * the queued runnable runs on the main thread, so work already queued can still use them.
	 */
	public void dispose() {
		WeatherManager.geti().onNewTask.remove(onLoadTaskLaunch);
		WeatherManager.geti().onWeatherReceived.remove(onWeatherChange);
		WeatherManager.geti().onProviderChange.remove(onGlobalProviderChange);
		// release the updater and the location on the main thread
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				myAutoUpdater.dispose();
				myAutoUpdater = null;
				myLocation = null;		
				}
		});
	}
	
	/**
	 * The updater gets the new request and the data is refreshed first. The resolved id is then
	 * copied into a final local, so the posted ICAO check uses the id as it was at this call.
	 */
	public void onLocationChange() {
		WeatherRequest request = this.createLoadRequest();
		myAutoUpdater.setRequest(request);
		updateData();
		final String resolvedId = myLocation.getResolvedId();
		RsSystemContext.geti().getHandler().post(
            new Runnable() {
			    public void run() {
			    	handleIcaoChangeInMainThread(resolvedId);
			    }
            }
        );
	}
	
	public WeatherRequest createLoadRequest() {
		String id = myLocation.getLocationId();
		return myLocation.getLocationManager().createCurrentLoadRequest(id);
	}
	
	/**
	 * Does nothing when no YoServer instance exists. The request skips the local cache and carries
	 * the force flag. On the handler thread the task is skipped if WeatherManager already reports
	 * a "current" load for the same location id, so repeated reloads don't start duplicate tasks.
	 */
	public void reload(boolean force) {
		if (YoServer.geti() == null) return;
		final WeatherRequest request = createLoadRequest();
		request.setIgnoreLocalCache(true);
		request.setForceUpdate(force);
		RsSystemContext.geti().getHandler().post(
            new Runnable() {
			    public void run() {
			    	if (WeatherManager.geti().isLoading(request.locationId, "current")) return;
					WeatherLoadTask task = new WeatherLoadTask(request);
					task.setName(task.getName() + ", from MetarCurrentWeather.post()");
					task.setForce(request.getForceUpdate());
					task.start();	
			    }
            }
        );
	}
	
	/**
	 * The location's own current provider wins, and a null falls back to WeatherManager's global
	 * current provider.
	 */
	public String getProviderId() {
		String providerId = myLocation.getCurrentProviderId();
		if (providerId == null) {
			providerId = WeatherManager.geti().getCurrentProviderId();
		}
		return providerId;
	}
	
	
	/**
	 * When debug JSON has been set, it replaces the cached node and the provider id and link keep
	 * their earlier values. Otherwise the "current" node for the resolved id is read under the
	 * WeatherManager lock without being created, and the provider id and link are taken from it
	 * before the Weather is reflected and applied.
	 */
	private void updateData() {
		JSONObject json = myDebugJson;
		if (json == null) {
			synchronized (WeatherManager.geti()) {
				String id = getResolvedId();
				json = WeatherManager.geti().getRequestNode(id, "current", false);
				JSONObject providerJson = JsonUtil.getJson(json, "provider");
				myLastResponseProviderId = JsonUtil.getAttribute(providerJson, "id");
				JSONObject linkJson = JsonUtil.getJson(json, "link");
				myWeatherLink.readJson(linkJson);
			}
		}
		myWeather.reflectJson(json);
		myWeather.apply();
	}
	
	/**
	 * Passing null makes later updates read from the cache again.
	 */
	public void setDebugJson(JSONObject json) {
		myDebugJson = json;
		updateData();
	}

	/**
	 * Forwards only tasks whose location id equals the resolved id and whose request id is
	 * "current", by dispatching a fresh NewTaskEvent on the location's thread. Events that arrive
	 * after dispose has cleared the location are ignored.
	 */
	public EventListener onLoadTaskLaunch = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			if (myLocation == null) {
				// skip for now
				return;
			}
			final WeatherLoadTask task = (WeatherLoadTask)((NewTaskEvent)e).getTask();
			WeatherRequest request = task.getRequest();
			String taskLocationId = request.locationId;
			final String requestId = request.requestId;
			boolean myLocationTask = RsUtil.equal(taskLocationId, getResolvedId())	&& RsUtil.equal(requestId, "current");
			if (!myLocationTask) return;
			myLocation.getThreadController().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					NewTaskEvent event = new NewTaskEvent(task);
					onNewTask.dispatch(event);
				}
			});
		}
	};
	
	/**
	 * The id match runs inside the queued runnable, so it uses the resolved id at the moment the
	 * runnable runs. Unlike the task listener, a null location throws here, while a disposed
	 * location is skipped.
	 */
	private EventListener onWeatherChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			WeatherManagerEvent e = (WeatherManagerEvent)event;
			final String locationId = e.getLocationId();
			final String requestId = e.getRequestId();
			if (myLocation == null) {
				throw new RuntimeException("myLocation is null");
			}
			if (myLocation.isDisposed()) return;
			myLocation.getThreadController().queueEvent(
                new Runnable() {
				    public void run() {
				    	boolean myLocationTask = RsUtil.equal(locationId, getResolvedId()) && RsUtil.equal(requestId, "current");
				    	if(myLocationTask) {
				    		updateData();
				    		DeltaEvent e = new DeltaEvent("change", new Object());
							onChange.dispatch(e);
				    	}
				    }
                }
            );
		}
	};
	
	
	
	/**
	 * Every provider change triggers work on the location's thread: the updater request is
	 * rebuilt, the data is refreshed, a non-forced reload starts and onChange fires. A location
	 * without an id is skipped, and a null controller is logged and ignored.
	 */
	private EventListener onGlobalProviderChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			IThreadController controller = myLocation.getThreadController();
			if (controller == null) {
				D.severeStackTrace("threadController is null, skipped");
				return;
			}
			controller.queueEvent(new Runnable() {
				public void run() {
					if (myLocation.getLocationId() == null) {
						return;
					}
					myAutoUpdater.setRequest(createLoadRequest());
					updateData();
					reload(false);
					DeltaEvent event = new DeltaEvent("change", new Object());
					onChange.dispatch(event);
				}
			});
		}
	};
	
	/**
	 * Returns quietly at each missing piece: the location, auto-update being disabled, the cache
	 * node, the "station" node or "icao_id". A missing LocationInfo is logged. The info is written
	 * and applied only when no ICAO was stored or the stored one differs.
	 */
	private void handleIcaoChangeInMainThread(String locationId) {
    	if (myLocation == null || D.NO_WEATHER_AUTO_UPDATE) return;
		JSONObject root = WeatherManager.geti().getRequestNode(locationId, "current", false);
		if (root == null) return;
		JSONObject stationJson = JsonUtil.getJson(root, "station");
		if (stationJson == null) return;
		String icao = JsonUtil.getAttribute(stationJson, "icao_id");
		if (icao == null) return;
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info == null) {
			D.severe("checkIcaoChange(), myLocation.info missing");
			return;
		}
		String prevIcaoId = info.getServerInfo().getIcao();
		boolean changed = (prevIcaoId == null) || !prevIcaoId.equals(icao);
		if (!changed) return;
		info.getServerInfo().setIcao(icao);
		info.apply();
	}

	public Weather getWeather() {
		return myWeather;
	}
	
	public Date getUpdateTime () {
		return myWeather.updateTime.value;
	}
	
	private String getResolvedId() {
		return myLocation.getResolvedId();
	}
	
	public Signal onChange;
	public Signal onNewTask;
	
	public WeatherUpdater getAutoUpdater() {
		return myAutoUpdater;
	}

	/**
	 * Holds the provider id read from the last cached response, which can differ from the
	 * requested provider that getProviderId returns.
	 */
	public String getDataProviderId() {
		return myLastResponseProviderId;
	}

	public WeatherLink getWeatherLink() {
		return myWeatherLink;
	}

	@Override
	public String toString() {
		return myWeather.toString();
	}


}

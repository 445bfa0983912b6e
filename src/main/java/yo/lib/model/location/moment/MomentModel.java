/*
 * Ties a Moment to a Location. Location, weather and moment changes each mark a MomentModelDelta.
 * apply() then refreshes the day and the weather controller before dispatching the delta once. A
 * location change also resets the moment's time zone from the location info. The constructor runs
 * the same full refresh, and dispose() removes the four listeners it added.
 */
package yo.lib.model.location.moment;

import rs.lib.astro.SunMoonStateComputer;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.time.Moment;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.model.Weather;

/**
 * A moment at a Location and what it brings: the local day, the weather at that time, day or
 * night. Works on the location's thread; changes go out through onChange as a DeltaEvent with a
 * MomentModelDelta.
 */
public class MomentModel {
	public Location location;
	public Moment moment = new Moment();
	public MomentDay day;
	public Weather weather = new Weather();
	public MomentWeatherController weatherController;
	public Signal onChange = new Signal();
	private String myName;
	private MomentModelDelta myDelta;
	private SunMoonStateComputer mySunComputer = new SunMoonStateComputer();

	private EventListener onLocationChange = new EventListener() {
		public void onEvent(Event e) {
			LocationDelta d = (LocationDelta)((DeltaEvent)e).delta;
			// Changes without the all, info or home flags are ignored.
			if (!d.all && !d.info && !d.home) return;
			invalidateAll();
			updateTimeZone();
			apply();
		}
	};

	private EventListener onMomentChange = new EventListener() {
		public void onEvent(Event e) {
			requestDelta().moment = true;
			apply();
		}
	};

	private EventListener onWeatherChange = new EventListener() {
		public void onEvent(Event e) {
			requestDelta().weather = true;
			apply();
		}
	};

	public MomentModel(Location location, String name) {
		this.location = location;
		myName = name;
		day = new MomentDay(this);
		weatherController = new MomentWeatherController(this);
		location.onChange.add(onLocationChange);
		location.weather.current.metar.onChange.add(onWeatherChange);
		location.weather.forecast.onChange.add(onWeatherChange);
		moment.onChange.add(onMomentChange);
		invalidateAll();
		updateTimeZone();
		apply();
	}

	public void dispose() {
		location.onChange.remove(onLocationChange);
		location.weather.current.metar.onChange.remove(onWeatherChange);
		location.weather.forecast.onChange.remove(onWeatherChange);
		moment.onChange.remove(onMomentChange);
	}

	private void updateTimeZone() {
		LocationInfo info = location.getInfo();
		// Without info the moment keeps its time zone, yet moment.apply() still runs.
		if (info != null) moment.setTimeZone(info.getTimeZone());
		moment.apply();
	}

	public MomentModelDelta requestDelta() {
		if (myDelta == null) myDelta = new MomentModelDelta();
		return myDelta;
	}

	public void invalidateAll() {
		requestDelta().all = true;
	}

	public void apply() {
		// Taken and cleared before the updates and the dispatch, so a delta requested meanwhile
		// waits for the next apply().
		MomentModelDelta delta = myDelta;
		if (delta == null) return;
		myDelta = null;
		// The day, then the weather controller, are brought up to date before any listener hears
		// of the change.
		day.update();
		weatherController.update();
		onChange.dispatch(new DeltaEvent("change", delta));
	}

	/**
	 * The sun below the horizon at the moment; false while the location is unknown.
	 */
	public boolean isNight() {
		LocationInfo info = location.getInfo();
		if (info == null) return false;
		// The sun computer is set to the moment's GMT on each call, so the answer follows the
		// current moment.
		mySunComputer.setGmt(moment.getGmt());
		// An elevation of exactly 0 counts as day.
		return mySunComputer.computeSunPosition(info.getEarthPosition()).elevation < 0;
	}

	@Override
	public String toString() {
		return "MomentModel " + myName + ", " + location;
	}
}

/*
 * Drives one scripted video capture. doInit freezes the debug clock, places the moment at a fixed
 * local time, selects a spring landscape and installs canned weather. Each tick then advances
 * local time until evening before the script finishes. myState sequences the steps as IDLE, START,
 * TIME_SCROLL and FINISH, and ticks do nothing until doSeasonReady sets START. myStepStartMs
 * records when the current state began.
 */
package yo.app.videoCapture;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.model.AppModel;
import yo.host.Host;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.landscape.parts.SnowmanPart;

public class AmericanaScript extends VideoCaptureScript {

	private int myState = IDLE;
	private long myStepStartMs;

	private static final int IDLE = 0;
	private static final int START = 1;
	private static final int TIME_SCROLL = 2;
	private static final int FINISH = 3;

	public AmericanaScript(VideoCaptureController c) {
		super(c);
	}

	@Override
	protected void doInit() {
		myState = IDLE;
		AppModel model = myHost.getApp().getModel();
		Location location = model.getLocation();
		MomentModel momentModel = model.getMomentModel();
		float timeZone = momentModel.moment.getTimeZone();

		// The deprecated Date constructor counts years from 1900 and normalizes out-of-range
		// fields, such as a negative month, into a valid date.
		Date gmt = new Date(114, -8, 9, 5, 12, 0);
		gmt = TimeUtil.clone(gmt);

		// Subtracting the location's time-zone offset turns the local clock reading into GMT. The
		// whole difference is cast to int, so a fractional offset is truncated toward zero, and
		// setHours rolls the day over when the result leaves 0..23.
		gmt.setHours((int) (gmt.getHours() - location.getInfo().getTimeZone()));
		TimeUtil.setDebugGmt(gmt);

		Date finalTime = new Date(114, -8, 10, 17, 12, 0);
		finalTime = TimeUtil.clone(finalTime);
		// Unlike the debug clock above, this shift uses the moment's own time zone, and it is cast
		// to int before subtracting.
		finalTime.setHours(finalTime.getHours() - (int) timeZone);
		momentModel.moment.setGmt(finalTime);

		selectLandscapeAndSeason("com.yowindow.americana", SeasonMap.SEASON_SPRING);

		JSONObject json = myHost.loadWeatherJson("currentAutumnDay");
		// The current weather is re-based to finalTime and the forecast to the time zone, so the
		// canned data lines up with the scripted moment.
		DebugWeatherUtil.adjustCurrentDomStartTime(json, finalTime );
		location.weather.current.metar.setDebugJson(json);

		json = myHost.loadWeatherJson("forecastAutumn");
		DebugWeatherUtil.adjustForecastDomStartTime(json, timeZone);
		location.weather.forecast.setDebugJson(json);

		location.getInfo().setName(myHost.localeInfo.getLocationName(7));
		// Setting the whole delta makes apply() refresh every aspect of the location, not just a
		// subset.
		location.requestDelta().all = true;
		location.apply();

		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		locationManager.invalidate();
		locationManager.apply();
	}

	@Override
	protected void doSeasonReady() {
		myState = START;
		myStepStartMs = System.currentTimeMillis();
	}

	@Override
	protected void doFinish() {
		// Static flags outlive the script, so they are reset here to keep debug behaviour from
		// carrying into normal use.
		NewYearMonitor.DEBUG = false;
		SnowmanPart.DEBUG = false;
	}

	@Override
	protected void doTick(Event event) {
		super.doTick(event);
		App app = myHost.getApp();
		AppModel model = app.getModel();
		MomentModel momentModel = model.getMomentModel();
		Moment moment = momentModel.moment;
		switch (myState) {
			case START: {
				// The elapsed time is not negative in practice, so the script moves on at the
				// first tick after doSeasonReady.
				if (System.currentTimeMillis() - myStepStartMs >= 0) {
					myState = TIME_SCROLL;
					myStepStartMs = System.currentTimeMillis();
				}
				break;
			}
			case TIME_SCROLL: {
				long speed = 2;

				// Gives the local minutes to add this tick. For example, a 33 ms delay with
				// slowFactor 1 gives 33*2/1000*60 = 3.96, truncated to 3, so 180 seconds are added
				// below. A delay of 8 ms or less gives 0 and adds nothing.
				long seconds = (long) (myTimer.getDelay() * speed / 1000f * 60 / D.slowFactor);

				Date d = moment.createLocalTime();
				d.setSeconds((int) (d.getSeconds() + 60 * seconds ));

				moment.setLocalTime(d);
				moment.apply();
				momentModel.invalidateAll();
				momentModel.apply();
				// First holds at 21:35; after that hour it holds only from minute 35 of each hour.
				if (d.getHours() >= 21 && d.getMinutes() > 34 ) {
					myState = FINISH;
					myStepStartMs = System.currentTimeMillis();
				}

				break;
			}
			case FINISH: {
				// Holds the last frame for five seconds before ending the script.
				if (System.currentTimeMillis() - myStepStartMs >= 5000) {
					finish();
				}
				break;
			}
		}
	}

}

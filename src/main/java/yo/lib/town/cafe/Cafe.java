/*
 * Tracks a street cafe's open state, seating and expected crowd for the StreetLife it is built
 * with. The constructor subscribes to stage model changes; each change re-checks whether the local
 * hour falls within openTime to closeTime, fires onOpenChange only when that flag flips, and on a
 * day change copies the hours onto the assigned room. Tables and chairs are registered through
 * addTable and addChair, attach hides table vases by season and chance, and detach frees every
 * chair. The density methods compare the share of occupied chairs with an hourly curve chosen by
 * weekday, and dispose removes the subscription.
 */
package yo.lib.town.cafe;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.FloatInterpolator;
import rs.lib.InterpolatorPoint;
import rs.lib.Range;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.town.house.Room;
import yo.lib.town.street.StreetLife;

public class Cafe {
	/**
	 * Maps the local hour to an expected occupancy from 0 to 1 on ordinary weekdays. For example,
	 * it holds 0.7 from 13 to 15 and drops back to 0.2 at 16.
	 */
	private static final FloatInterpolator ourWorkdaysDensityInterpolator = new FloatInterpolator(new InterpolatorPoint[] {
			new InterpolatorPoint(0, 0), 
			new InterpolatorPoint(7, 0), 
			new InterpolatorPoint(8, 0.2f), 
			new InterpolatorPoint(12, 0.2f), 
			new InterpolatorPoint(13, 0.7f), 
			new InterpolatorPoint(15, 0.7f), 
			new InterpolatorPoint(16, 0.2f), 
			new InterpolatorPoint(18, 0.5f), 
			new InterpolatorPoint(20, 0.7f), 
			new InterpolatorPoint(23, 0.2f)
			});
	
	/**
	 * The Friday curve has no point before hour 2, and its evening peak stays at 1 from 20 to 22.
	 */
	private static final FloatInterpolator ourFridayDensityInterpolator = new FloatInterpolator(new InterpolatorPoint[] {
			new InterpolatorPoint(2, 0), 
			new InterpolatorPoint(8, 0.2f), 
			new InterpolatorPoint(12, 0.2f), 
			new InterpolatorPoint(13, 0.7f), 
			new InterpolatorPoint(15, 0.7f), 
			new InterpolatorPoint(16, 0.2f), 
			new InterpolatorPoint(17, 0.2f), 
			new InterpolatorPoint(18, 0.7f), 
			new InterpolatorPoint(20, 1), 
			new InterpolatorPoint(22, 1), 
			new InterpolatorPoint(23, 0.5f)
			});
	
	private static final FloatInterpolator ourSaturdayDensityInterpolator = new FloatInterpolator(new InterpolatorPoint[] {
			new InterpolatorPoint(2, 0), 
			new InterpolatorPoint(7, 0), 
			new InterpolatorPoint(8, 0.2f), 
			new InterpolatorPoint(12, 0.5f), 
			new InterpolatorPoint(18, 0.7f), 
			new InterpolatorPoint(20, 1), 
			new InterpolatorPoint(22, 1), 
			new InterpolatorPoint(23, 0.5f)
			});
	
	private static final FloatInterpolator ourSundayDensityInterpolator = new FloatInterpolator(new InterpolatorPoint[] {
			new InterpolatorPoint(0, 0), 
			new InterpolatorPoint(7, 0), 
			new InterpolatorPoint(8, 0.2f), 
			new InterpolatorPoint(12, 0.5f), 
			new InterpolatorPoint(18, 0.5f), 
			new InterpolatorPoint(20, 0.2f), 
			});
	
	private StreetLife myStreetLife;
	/**
	 * The room hours are refreshed only when the day changes, but the open check runs on every
	 * stage model change.
	 */
	private final EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event e) {
			YoStageModelDelta delta = (YoStageModelDelta)((DeltaEvent)e).delta;
			if (delta.day) {
				updateOpenCloseTime();
			}
			boolean isOpenNow = checkOpen();
			if (myIsOpen != isOpenNow) {
				myIsOpen = isOpenNow;
				// Dispatching only on a transition keeps listeners from being called on every
				// model tick.
				onOpenChange.dispatch(null);
			}
		}
	};

	public Signal onOpenChange = new Signal();

	/**
	 * Bounds run from 30*1000 to 60*1000.
	 */
	public Range stayRange = new Range(30*1000, 60*1000);
	
	public String name = null;

	private Room myRoom = null;
	public float openTime = 9;
	/**
	 * With the defaults, closeTime is less than openTime, so isTimeInside gets a window running
	 * from 9 across midnight to 1.
	 */
	public float closeTime = 1;
	
	private boolean myIsOpen = false;
	private ArrayList<CafeTable> myTables = new ArrayList<CafeTable>();
	private ArrayList<CafeChairLocation> myChairs = new ArrayList<CafeChairLocation>();

	public Cafe(StreetLife streetLife) {
		myStreetLife = streetLife;
		streetLife.getLandscape().getStageModel().onChange.add(onStageModelChange);
		// The initial state is set silently, and no onOpenChange is dispatched for it.
		myIsOpen = checkOpen();
	}
	
	public void dispose() {
		myStreetLife.getLandscape().getStageModel().onChange.remove(onStageModelChange);
		myStreetLife = null;
	}
	
	public void attach() {
		DisplayObjectContainer lc = myStreetLife.getContentContainer();
		DisplayObjectContainer mc;
		// A non-null name selects a named child container that holds the tables; otherwise the
		// tables are looked up directly in the content container.
		if (name != null) {
			mc = (DisplayObjectContainer) lc.getChildByName(name);
		} else {
			mc = lc;
		}
		String season = myStreetLife.getLandscape().getStageModel().getDay().getSeasonId();
		// Vases are hidden in winter and naked seasons; in other seasons each vase is still hidden
		// with a 10% chance.
		boolean vasesVisible = !RsUtil.equal(season, SeasonMap.SEASON_WINTER) && !RsUtil.equal(season, SeasonMap.SEASON_NAKED);
		int len = myTables.size();
		for (int i = 0; i < len; i++) {
			CafeTable tt = myTables.get(i);
			DisplayObjectContainer tmc = (DisplayObjectContainer) mc.getChildByName(tt.name);
			if (tmc == null) {
				D.severe("tableMc is null");
			}
			DisplayObject vc = tmc.getChildByName("vase");
			if (!vasesVisible || Math.random() < 0.1) vc.setVisible(false);
		}
	}
	
	public void detach() {
		int len = myChairs.size();
		for (int i = 0; i < len; i++) {
			CafeChairLocation chair = myChairs.get(i);
			// Every chair is released, so no chair stays marked busy after the cafe leaves the
			// stage.
			chair.setBusy(false);
		}
	}
	
	private void updateOpenCloseTime() {
		if (myRoom != null){
			updateRoomSleepWakeTime();
		}
	}
	
	public void setRoom(Room room) {
		// Assigning the same room again returns early; a new room receives the current hours at
		// once.
		if (myRoom == room) return;
		myRoom = room;
		updateRoomSleepWakeTime();
	}
	
	private void updateRoomSleepWakeTime() {
			// The cafe's closing hour becomes the room's sleep time and its opening hour the wake
			// time.
			myRoom.sleepTime = closeTime;
			myRoom.wakeTime = openTime;
	}

	public void addTable(CafeTable table) {
		myTables.add(table);
	}

	public void addChair(CafeChairLocation chair) {
		myChairs.add(chair);
		// Each chair is also registered as a location in the street life.
		myStreetLife.addLocation(chair);
	}
	
	/**
	 * With empty false, any chair is picked uniformly, occupied or not. With empty true, the
	 * result is the index-th chair whose man is null, or null when every chair is taken.
	 */
	public CafeChairLocation randomiseChair(boolean empty) {
		CafeChairLocation found = null;
		if (!empty) {
			int index = (int)(myChairs.size()*Math.random());
			found = myChairs.get(index);
		}
		else {
			int busyCount = findBusyCount();
			int remaingChairs = myChairs.size() - busyCount;
			if (remaingChairs == 0) return null;
			
			// Example: 5 chairs with 2 occupied give remaining 3 and index 0..2. The loop skips
			// occupied chairs and counts index down on free ones, returning the free chair where
			// it reaches 0.
			int index = (int)(remaingChairs*Math.random());
			int len = myChairs.size();
			for (int i = 0; i < len; i++) {
				CafeChairLocation chair = myChairs.get(i);
				if (chair.man != null) continue;
				if (index == 0) {
					return chair;
				}
				index--;
			}
			// Reached only if the free-chair scan ends before index reaches 0.
			D.severe("randomiseChair(), unexpected code reach");
		}
		return found;
	}
	
	public int getChairCount() {
		return myChairs.size();
	}
	
	public boolean isOpen() {
		return myIsOpen;
	}
	
	private boolean checkOpen() {
		float hour = myStreetLife.getLandscape().getStageModel().moment.getLocalRealHour();
		return TimeUtil.isTimeInside(hour, openTime, closeTime);
	}
	
	public float findCurrentExpectedDensity() {
		MomentModel mm = myStreetLife.getLandscape().getStageModel().momentModel;
		int weekDay = mm.day.getWeekDay();
		FloatInterpolator fi = ourWorkdaysDensityInterpolator;
		// A weekDay of 5, 6 or 0 selects the Friday, Saturday or Sunday curve; any other value
		// keeps the workday curve.
		if (weekDay == 5) {
			fi = ourFridayDensityInterpolator;
		}
		else {
			if (weekDay == 6) {
				fi = ourSaturdayDensityInterpolator;
			}
			else if (weekDay == 0) {
				fi = ourSundayDensityInterpolator;
			}
		}
		Float density = (Float) fi.get(mm.moment.getLocalRealHour());
		return density;
	}
	
	public float findDensity() {
		// Occupied share of all chairs; for example, 2 busy of 8 gives 0.25. With no chairs, the
		// float division gives NaN.
		return (float) findBusyCount()/myChairs.size();
	}
	
	private int findBusyCount() {
		int len = myChairs.size();
		int busyCount = 0;
		for (int i = 0; i < len; i++) {
			CafeChairLocation chair = myChairs.get(i);
			// A chair counts as busy when its man field is set.
			busyCount += chair.man == null ? 0 : 1;
		}
		return busyCount;
	}

	public CafeChairLocation[] getChairPair() {
		// Always returns the chairs at indices 1 and 2, so at least three chairs must be
		// registered.
		CafeChairLocation[] pair = new CafeChairLocation[]{myChairs.get(1), myChairs.get(2)};
		return pair;
	}

	public boolean isGoodWeather() {
		Weather weather = myStreetLife.getLandscape().getStageModel().getWeather();
		float temp = weather.feelsLikeTemperature.safeValue;
		Precipitation prec = weather.sky.precipitation;
		// The weather counts as good when there is no rain or hail and the feels-like temperature
		// is at least -5.
		return !(prec.isRain() || prec.isHail() || temp < -5);
	}

}

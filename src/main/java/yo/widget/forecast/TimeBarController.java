/*
 * Fills a nine-cell day strip of a home-screen widget, cells spaced 3 hours apart from hour 0 to
 * 24, with weather icons, temperatures and time labels. update resets the cells, picks the
 * selected cell for a moment without a day part, then runs the icon row, the temperature row and
 * finally processCells, which writes the cells into RemoteViews. The order matters: the
 * temperature row reuses the live icon item's cell and only labels cells the icon row left without
 * time text. All data comes through the adapter, and subclasses supply each cell's click intent.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.astro.SunMoonStateComputer;
import rs.lib.time.Moment;
import rs.lib.time.TimeFormat;
import rs.lib.time.TimeUtil;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

import yo.app.R;
import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoNumber;
import yo.widget.WidgetModel;

public abstract class TimeBarController {
	
	/**
	 * Stride between the view ids of neighbouring cells; processCells adds i * CELL_SIZE to each
	 * cell-0 id.
	 */
	private static final int CELL_SIZE = 6;
	private TimerBarModelAdapter myAdapter;
	/**
	 * Nine cells whose centres sit every 3 hours, so cell j stands for hour 24 * j / 8.
	 */
	private static final int CELL_COUNT = 9;
	private Cell[] myCells;
	
	private SunMoonStateComputer mySunMoonStateComputer;
	private WidgetModel myModelOld;
	/**
	 * Cell that is highlighted and filled even when no item lands there; -1 when the moment has a
	 * day part.
	 */
	private int mySelectedCellIndex = -1;
	
	private YoNumber myTempYoNumber = new YoNumber();
	/**
	 * Item for the current weather, set by updateWeatherIconRow only when the moment is today; the
	 * temperature row reads its cell.
	 */
	private WeatherItem myLiveWeatherItem;
    private Context myContext;

	public void setAdapter(TimerBarModelAdapter adapter) {
		myAdapter = adapter;
	}
	
	/**
	 * All nine cells are created once here; later updates only reset them.
	 */
	public TimeBarController(Context context, TimerBarModelAdapter adapter) {
		super();
        myContext = context;
		myAdapter = adapter;
		mySunMoonStateComputer = new SunMoonStateComputer();
		myCells = new Cell[CELL_COUNT];
		for (int i = 0; i < CELL_COUNT; i++) {
			myCells[i] = new Cell(i);
		}
	}	
	
	/**
	 * Rebuilds the strip from scratch on each call.
	 */
	public void update(RemoteViews remoteViews) {
		resetCells();
		
		Moment moment = myAdapter.getMomentModel().moment;
		
		mySelectedCellIndex = -1;
		if (moment.getDayPart() == null) {
			mySelectedCellIndex = findCellIndexForRealHour(TimeUtil.getRealHour(myAdapter.getMomentModel().moment.requestLocalTime()));	
		}
		
		updateWeatherIconRow(remoteViews);
	
		updateTemperatureRow(remoteViews, myLiveWeatherItem);
		processCells(remoteViews);
				
	}
	
	/**
	 * Turns the live weather and the day's forecast points into icon items, places them in cells
	 * and writes icon, hour and time label into those cells.
	 */
	private void updateWeatherIconRow(RemoteViews remoteViews) {
		LocationInfo info = myAdapter.getLocation().getInfo();
        Moment moment = myAdapter.getMomentModel().moment;
        float timeZone = moment.getTimeZone();
        // Zone offset in hours as milliseconds, e.g. 5.5 gives 19 800 000; used to move between
        // local day hours and GMT.
        long timeZoneMs = (long)(timeZone * 3600000.0f);

        Date localDate = TimeUtil.createLocalTime(timeZone);
		
		Vector<WeatherItem> items = new Vector<WeatherItem>();
		myLiveWeatherItem = null;
		if (moment.isToday()) {
			float realHour = TimeUtil.getRealHour(localDate);
			String weatherId = myAdapter.getWeatherIconPicker().pickWeatherId(myAdapter.getLocation().weather.current.weather);
			myLiveWeatherItem = new WeatherItem(realHour);
			myLiveWeatherItem.weatherId = weatherId;
			items.add(myLiveWeatherItem);
		}

		ForecastWeather forecast = myAdapter.getLocation().weather.forecast;
		ArrayList<WeatherPoint> list = forecast.forecastPoints;

        Date forecastDate = moment.createLocalDate();
        long time = TimeUtil.getDateMs(forecastDate);
		int forecastStartIndex;
		if (moment.isToday()) {
			//add existing forecast weather records starting from now
			forecastStartIndex = forecast.findForecastPointIndexForGmt(TimeUtil.createGmt());
        	// The point found for now is skipped because the live item already stands for it; -1
        	// stays -1.
        	if (forecastStartIndex != -1) forecastStartIndex++;
		}
		else {
			// Other days start at the point covering local midnight, looked up by its GMT time.
			Date gmtDate = TimeUtil.toGmt(TimeUtil.clone(forecastDate), timeZone);
            forecastStartIndex = forecast.findForecastPointIndexForGmt(gmtDate);
		}
        forecastDate.setTime(forecastDate.getTime() + TimeUtil.DAY_MS);
		Date nextDate = TimeUtil.toGmt(forecastDate, timeZone);
		
		// The day ends at the point covering the next local midnight.
		int forecastEndIndex = forecast.findForecastPointIndexForGmt(nextDate);
		// A missing bound falls back to the list's first or last point; if both are missing no
		// forecast items are added.
		if (forecastStartIndex == -1 && forecastEndIndex != -1) {
			forecastStartIndex = 0;
		} else if (forecastStartIndex != -1 && forecastEndIndex == -1) {
			forecastEndIndex = list.size() - 1;
		}
        if (forecastStartIndex != -1) {
			for (int i = forecastStartIndex; i <= forecastEndIndex; i++) {
				WeatherPoint wp = list.get(i);
				Weather w = wp.getWeather();
				String weatherId = myAdapter.getWeatherIconPicker().pickWeatherId(w);
                long gmtTime = wp.getStart().getTime();
                // Point start is shifted to local time and clamped to the day start, so a point
                // that began the evening before counts as hour 0.
                gmtTime += timeZoneMs;
                long gmtTime2 = time;
        		if (gmtTime < gmtTime2) gmtTime = gmtTime2;
        		long dt = gmtTime - time;
                float realHour = dt/(60*60*1000.0f);
				WeatherItem item = new WeatherItem(realHour);
				item.weatherId = weatherId;
				items.add(item);
			}
		}
		float realHour = 0.0f;
		WeatherItem prevItem = null;
		int size = items.size();
		int prevIndex = 0;
		// Drops items that go back in time or repeat the previous icon group (e.g. lightRain after
		// rain) and gives each a cell. When two land in one cell, the earlier moves back one if
		// the cell before it is free (index > prevIndex), otherwise the later moves forward, and
		// at cell 8 the earlier is removed.
		for (int i = 0; i < size; i++) {
			WeatherItem item = items.get(i);
			String weatherId = item.weatherId;
			
			if (item.realHour < realHour) {
				D.severe("item realHour is less than the previous one, weatherId=" + weatherId +  ", item.realHour=" + item.realHour + ", realHour=" + realHour + ", skipped");								
				items.remove(item);
				size--;
				i--;
				continue;
			}
			realHour = item.realHour;
			if (prevItem != null && equalWeatherId(weatherId, prevItem.weatherId)) {
				items.remove(i);
				i--;
				size--;
				continue;
			}
			int index = findCellIndexForRealHour(item.realHour);									
			if (prevItem != null) {
				if (prevItem.cellIndex == index) {	
					if (index > prevIndex) {
						prevItem.cellIndex--;
					} else {
						index++;
						if (index > CELL_COUNT - 1) {
							index = CELL_COUNT - 1;
							items.remove(i - 1);
							i--;
							size--;
						}
					}
				}
				// Lowest cell the item just placed may later be pushed back to without meeting its
				// predecessor.
				prevIndex = prevItem.cellIndex + 1;
			}
			if (index > 8) {
				D.severeStackTrace("weather cellIndex is out of bounds, cellIndex=" + index);
				// Returning here leaves every cell without an icon.
				return;
			}
			item.cellIndex = index;
			
			prevItem = item;
		}
		WeatherItem item;
		int index;
		int sizeTmp = items.size();
		// Fills long gaps: a last item at cell 4 or earlier is copied to cell 8 at hour 24, and a
		// gap of more than 4 cells to the next item gets a midway item with the same icon. E.g.
		// cells 0 and 6 at hours 0 and 18 get one at cell 0 + (int)(0.5 + 3) = 3, hour 9.
		for (int i = 0; i < sizeTmp; i++) {
			item = items.get(i);
			if (i + 1 == sizeTmp && 8 - item.cellIndex >= 4) {
			 	item = new WeatherItem(24.0f);
				item.cellIndex = 8;
				item.weatherId = items.get(i).weatherId;
				
				items.add(item);
				
				i++;
				sizeTmp++;
			}
			
			int index2 = CELL_COUNT - 1;
			float nextRealHour = 24.0f; ///MIDNIGHT
			if (i + 1 <= sizeTmp - 1) {
				WeatherItem nextItem = items.get(i + 1);
				index2 = nextItem.cellIndex;
				nextRealHour = nextItem.realHour;
			}
			if (index2 - item.cellIndex > 4) {
				float realHour2 = item.realHour + (nextRealHour - item.realHour) / 2;
				WeatherItem item2 = new WeatherItem(realHour2);
				index = item.cellIndex + (int)(0.5 + (index2 - item.cellIndex) / 2.0f);
				item2.cellIndex = index;
				item2.weatherId = item.weatherId;
				items.add(i + 1, item2);
				i++;
				sizeTmp++;
			}
		}
		item = null;
		// Cells 0 and 8 always get an item; a null weather id gives them a time label but no icon.
		if (items.size() == 0 || items.get(0).cellIndex != 0) {
		 	item = new WeatherItem(0.0f);
			item.weatherId = null;
			item.cellIndex = 0;
			items.add(0, item);
		}
		if (items.size() == 0 || items.lastElement().cellIndex != 8) {
		 	item = new WeatherItem(24.0f);
			item.weatherId = null;
			item.cellIndex = 8;
			items.add(item);
		}
		
		for (WeatherItem item2: items) {
			// Day start plus item hour minus the zone offset is the GMT instant; a sun below the
			// horizon picks the night variant of the icon.
			myTempDate.setTime((long)(item2.realHour * 3600000.0f) + time - timeZoneMs);
			mySunMoonStateComputer.setGmt(myTempDate);				
			boolean isEvening = mySunMoonStateComputer.computeSunPosition(info.getEarthPosition()).elevation < 0;
			int resId = findWeatherIconId(item2.weatherId, isEvening);		
			Cell cell = myCells[item2.cellIndex];
			cell.iconId = resId;
			cell.realHour = item2.realHour;
			// The live item shows a dot instead of a time, and its NaN hour gives processCells a
			// null click date and marks it for selection.
			if (item2 == myLiveWeatherItem) {
				cell.timeText = "\u25CF";
				cell.realHour = Float.NaN; 
			} else {
				cell.timeText = formatRealHour(item2.realHour);
			}
		}
		
		// A selected cell with no icon gets the forecast weather at its centre hour.
		if (mySelectedCellIndex != -1) {
			Cell cell = myCells[mySelectedCellIndex];
			if (cell.iconId == -1) {
				float realHour2 = findRealHourOfCellIndexCenter(mySelectedCellIndex);
				
				Date date = myTempDate;
				date.setTime(time - timeZoneMs + (long)(realHour2 * 3600000.0f));
				Weather weather = forecast.findWeatherForGmt(date);
				String weatherId = myAdapter.getWeatherIconPicker().pickWeatherId(weather);
				mySunMoonStateComputer.setGmt(date);
				
				boolean isEvening = mySunMoonStateComputer.computeSunPosition(info.getEarthPosition()).elevation < 0;
				int resId = findWeatherIconId(weatherId, isEvening);
				cell.iconId = resId;
			}
		}		
		
	}
	
	/**
	 * Places the live reading and the day's minimum and maximum in cells, then fills the remaining
	 * cells after the live one (from cell 0 on other days) with forecast temperatures at cell
	 * centres.
	 */
	private void updateTemperatureRow(RemoteViews remoteViews, WeatherItem weatherItem) {
		MomentModel momentModel = myAdapter.getMomentModel();
		
		Moment moment = momentModel.moment;
		Vector<TemperatureItem> items = new Vector<TemperatureItem>();
		boolean today = moment.isToday();
		TemperatureItem liveItem = null;
		if (today) {
			float realHour = TimeUtil.getRealHour(TimeUtil.createLocalTime(moment.getTimeZone()));
			
			Weather weather = myAdapter.getLocation().weather.current.weather;
			float temperature =weather.temperature.value;
			// An expired current reading becomes NaN, which hides its temperature text.
			if(weather.isExpired()) temperature = Float.NaN;
			liveItem = new TemperatureItem(realHour, temperature);
			items.add(liveItem);
		}
		TemperaturePointRange range = momentModel.day.getTemperatureRange();
		if (range != null) {
            long time = TimeUtil.getDateMs(momentModel.moment.requestLocalTime());
            // Hours from the local day start; values outside 0..24 are only logged and still used.
            float minRealHour = (range.min.time.getTime() - time)/3600000.0f;
			if(minRealHour > 24 || minRealHour < 0){
				D.severeStackTrace("minRealHour=" + minRealHour + ", local time=" + range.min.time);
			}
			
            float maxRealHour = (range.max.time.getTime() - time)/3600000.0f;
			if(maxRealHour > 24 || maxRealHour < 0){
				D.severeStackTrace("maxRealHour=" + maxRealHour + ", local time=" + range.max.time);
			}
			
			TemperatureItem item1 = new TemperatureItem(minRealHour, range.min.number);
			TemperatureItem item2 = null;
			// The maximum is kept only when it differs from the minimum by more than one degree,
			// and the pair is put in time order.
			if (Math.abs(range.max.number - range.min.number) > 1) {
    			item2 = new TemperatureItem(maxRealHour, range.max.number);
    			if(maxRealHour < minRealHour){
    				TemperatureItem x = item1;
    				item1 = item2;
    				item2 = x;
    			}
			}
			// A minimum or maximum within one degree of the live reading is dropped.
			if (liveItem != null) {
				if (Math.abs(liveItem.temperature - item1.temperature) < 1) {
					item1 = null;
				}
				if (item2 != null && Math.abs(liveItem.temperature - item2.temperature) < 1) {
					item2 = null;
				}
			}
			if (item1 != null) items.add(item1);
			if (item2 != null) items.add(item2);
		}
		
		float realHour;
		TemperatureItem item, prevItem;
		{
			realHour = 0.0f;
			int index;
			prevItem = null;
			if (today) {
				// The live temperature shares the live icon's cell, which may have been pushed
				// away from its hour.
				if (weatherItem != null) {
					liveItem.cellIndex = weatherItem.cellIndex;
				} else {
					liveItem.cellIndex = findCellIndexForRealHour(liveItem.realHour);
				}
			}
			int size = items.size();
			for (int i = 0; i < size; i++) {
				item = items.get(i);
				if (item.realHour < realHour) {
					D.severe("item realHour is less than the previous one, , item.realHour=" + item.realHour + ", realHour=" + realHour + ", temperature=" + item.temperature + ", index=" + i + ", skipped");								
					items.remove(i);
					i--;
					size--;
					continue;
				}
				realHour = item.realHour;
				if (liveItem!= null && item == liveItem) {
					 index = liveItem.cellIndex;
				} else {
					index = findCellIndexForRealHour(item.realHour);
				}
				if (index > 8) {
					D.severeStackTrace("item cellIndex is out of bounds, cellIndex=" + index + ", realHour=" + item.realHour);
					continue;
				}
				item.cellIndex = index;
				// True only when the previous item sits in cell 8; it is removed so the later one
				// takes that cell.
				if (prevItem != null && prevItem.cellIndex <= index && prevItem.cellIndex + 1 > 8) {
					items.remove(i - 1);
					i--;
					size--;
				}
				prevItem = item;
			}
			// calculate and fill the gaps
		}
        long day = TimeUtil.getDateMs(moment.requestLocalTime());
		long time = (long)(moment.getTimeZone() * 3600000.0f);
        ForecastWeather forecast = myAdapter.getLocation().weather.forecast;
		// Walks the gaps between items, the last one running to cell 9. Today the first gap starts
		// after the live cell, so earlier cells stay empty: live in cell 3 and minimum in cell 6
		// fill cells 4, 5, 7 and 8 but not 0 to 2.
		int i = 0;
		int sizeTmp = items.size();
		prevItem = null;
		while (i <= sizeTmp) {
			TemperatureItem nextItem = null;
			if (i < sizeTmp) {
			 	nextItem = items.get(i);
			}
			int fromIndex = 0;
			if (prevItem != null) {
			  	fromIndex = prevItem.cellIndex + 1;
			} else if (today) {
				fromIndex =  liveItem.cellIndex + 1;
			}
			int toIndex = (nextItem != null ? nextItem.cellIndex : CELL_COUNT);
			for (int j = fromIndex; j < toIndex; j++) {
				realHour = findRealHourOfCellIndexCenter(j);	
				Date date = myTempDate;
				// Local day start minus zone offset plus centre hour gives GMT; e.g. cell 5 is
				// hour 15.
				date.setTime(day - time + (long)(realHour * 3600000.0f));
				float temperature = forecast.findTemperatureForGmt(date);
				TemperatureItem newItem = new TemperatureItem(realHour, temperature);
				if (j > 8) {
					D.severeStackTrace("new item cellIndex is out of bounds, cellIndex=" + j + ", realHour=" + newItem.realHour + ", skipped");
					continue;
				}
				newItem.cellIndex = j;
				// Inserting before nextItem keeps cell order; i advances so nextItem stays at
				// index i.
				items.add(i, newItem);
				i++;
				sizeTmp++;
			}
			i++;
			prevItem = nextItem;
		}
		for (TemperatureItem item2: items) {
			if (item2.cellIndex < 0 || item2.cellIndex > 8) {
				D.severe("cellIndex out of range, index=" + item2.cellIndex + ", temperature=" + item2.temperature + ", realHour=" + item2.realHour);
				continue;
			}
			// Later items in one cell overwrite earlier ones; a time label already set by the icon
			// row is kept.
			Cell cell = myCells[item2.cellIndex];
			cell.temperature = item2.temperature;
			if ("".equals(cell.timeText)) {
				cell.realHour = item2.realHour;
				cell.timeText = formatRealHour(item2.realHour);
			}
		}
		// A selected cell still lacking a temperature takes the forecast value at its centre, if
		// there is one.
		if (mySelectedCellIndex != -1) {
			Cell cell = myCells[mySelectedCellIndex];
			if (Float.isNaN(cell.temperature)) {
				realHour = findRealHourOfCellIndexCenter(mySelectedCellIndex);			
				Date date = myTempDate;
				date.setTime(day - time + (long)(realHour * 3600000.0f));
				float temperature = forecast.findTemperatureForGmt(date);
				if (!Float.isNaN(temperature)) {
					cell.temperature = temperature;
				}
			}
		}		
	}
	
	/**
	 * Writes every cell into the widget: icon, temperature, time label, background tint and a
	 * click intent for the cell's time.
	 */
	private void processCells(RemoteViews remoteViews) {
		Moment moment = myAdapter.getMomentModel().moment;
		long time = TimeUtil.getDateMs(moment.requestLocalTime());

		Date date = new Date();
		String locationId = myAdapter.getLocation().getResolvedId();
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		for (int i = 0, n = myCells.length; i < n; i++) {
			Cell cell = myCells[i];
			int viewId = R.id.sub_1_0_0;
			viewId = viewId + i * CELL_SIZE;
			if (cell.iconId != -1) {
				// 0 and 4 are View.VISIBLE and View.INVISIBLE, which keeps the cell's space.
				remoteViews.setViewVisibility(viewId, 0);
				remoteViews.setImageViewResource(viewId, cell.iconId);
			}else{
				remoteViews.setViewVisibility(viewId, 4);
			}
			viewId = R.id.sub_1_0_1;
			viewId = viewId + i * CELL_SIZE;			
			if (!Float.isNaN(cell.temperature)) {
				remoteViews.setTextViewText(viewId, formatTemperature(cell.temperature));
				
				// White at alpha 0xcc.
				remoteViews.setTextColor(viewId, 0xccffffff);

				remoteViews.setViewVisibility(viewId, 0);
			}else{
				remoteViews.setViewVisibility(viewId, 4);
			}
            String timeText = cell.timeText;
            // The selected cell always shows a time, its centre hour when no item labelled it.
            if(mySelectedCellIndex != -1 && mySelectedCellIndex == i && "".equals(timeText)){
                timeText = formatRealHour(this.findRealHourOfCellIndexCenter(i));
            }
			viewId = R.id.sub_1_0_2;
			viewId = viewId + i * CELL_SIZE;				
            remoteViews.setViewVisibility(viewId, "".equals(timeText) ? View.GONE : View.VISIBLE);
			remoteViews.setTextViewText(viewId, timeText);
			viewId = R.id.sub_1;
			viewId = viewId + i * CELL_SIZE;
			float realHour = cell.realHour;
			
			Date clockDate;
			if (!Float.isNaN(realHour)) {
				// Hour 24 is pulled back one minute (0.016666668 h) so the click date stays within
				// the day rather than the next midnight.
				if (realHour == 24.0f) {
					realHour = realHour - 0.016666668f;
				}
				date.setTime((long)(realHour * 3600000.0f) + time);
				clockDate = date;
			} else {
				clockDate = null;
			}
			PendingIntent pendingIntent = createTimePendingIntent(remoteViews, info, clockDate);
			remoteViews.setOnClickPendingIntent(viewId, pendingIntent);			
		
			Date liveMomentDate = myAdapter.getMomentModel().moment.requestLocalTime();
			
			boolean selected = false;
			float liveRealHour = Float.NaN;
			if (moment.getDayPart() == null) {
				liveRealHour = TimeUtil.getRealHour(liveMomentDate);
			}
			// the live cell (NaN hour) is the selected one while the moment is live
			if (realHour == liveRealHour || Float.isNaN(realHour) && moment.isLive()) {
				selected = true;
			}
			float alpha = Host.geti().getModel().getWidgetInfos().getBackgroundAlpha();
			float minAlpha = 0.37f;
			// Days other than today keep at least 0.37 background alpha; the selected cell uses
			// 0.80 (204 of 255) and a blue tint.
			if (!moment.isToday() && alpha < minAlpha) alpha = minAlpha;
			boolean selected2 = selected;
			int color = 0x3D5161;
			if (selected2) {
				alpha = 0.80f;
				color = 0x117EB1;
			}
			remoteViews.setImageViewResource(viewId, R.drawable.widget_rect_background);

			// 1. alpha 2. color
			remoteViews.setInt(viewId, "setAlpha", (int)(alpha * 255));

			// An opaque alpha byte is or-ed in, as the colour constants carry none.
			remoteViews.setInt(viewId, "setColorFilter", color | (0xff << 24));
			
			remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
		}
	}

	private String formatTemperature(float t) {
        String sval = UnitManager.geti().formatAspect("temperature", t, false);
		// Adds a degree sign only when the unit system does not show a plus sign.
		if (!UnitManager.geti().getUnitSystem().showPlusSign()) {
			sval += "\u00B0";
		}
		return sval;
	} 
	
	public Context getContext() {
		return myContext;
	}
	
	private Date myTempDate = new Date();
	
	/**
	 * Formats through the shared scratch date, which it overwrites. Hour 24 is written 24:00 in
	 * 24-hour mode; in 12-hour mode whole hours drop the minutes, e.g. 15.0 gives the raw hour
	 * plus its am/pm mark.
	 */
	private String formatRealHour(float realHour) {
		TimeFormat timeFormat = RsSystemContext.geti().getTimeFormat();
		Date date = myTempDate;
        TimeUtil.setRealHour(date, realHour);
		boolean longFormat = false;
		String s = timeFormat.format(date, longFormat, true);		
		if (timeFormat.is24Clock()) {
			if (realHour == 24) s = "24:00";
			
		} else {
			if (date.getMinutes() == 0) s = timeFormat.rawHour(date) + timeFormat.ampm(date);			
		}
		return s;
	}

	/**
	 * Icon drawables are taken to follow wn_1 in id order; a null id or an offset of -1 gives -1,
	 * meaning no icon.
	 */
	private int findWeatherIconId(String weatherId, boolean isEvening) {
		int resId = -1;
		if (weatherId != null) {
            int offset = myAdapter.getWeatherIconPicker().convertForDayTime(weatherId, isEvening);
            if(offset != -1){
                resId = R.drawable.wn_1 + offset;
            }

		}
        return resId;
	}
	
	/**
	 * Compares after grouping, so partlyCloudy and overcast are equal, and so are the strengths of
	 * rain or snow.
	 */
	private boolean equalWeatherId(String weatherId1, String weatherId2) {
		weatherId1 = filterWeatherId(weatherId1); 
		weatherId2 = filterWeatherId(weatherId2);
		return RsUtil.equal(weatherId1, weatherId2);
	}
	
	private String filterWeatherId(String weatherId1) {
		if ("partlyCloudy".equals(weatherId1) || "overcast".equals(weatherId1)) return "cloud";
		if ("lightRain".equals(weatherId1) || "rain".equals(weatherId1) || "heavyRain".equals(weatherId1)) return "rain";
		if ("lightSnow".equals(weatherId1) || "snow".equals(weatherId1) || "heavySnow".equals(weatherId1)) return "snow";
		return weatherId1;
	}

	/**
	 * Dividing by 25 rather than 24 maps hour 24 to cell 8 (24 / 25 * 9 = 8.64) instead of 9; hour
	 * 12 gives cell 4.
	 */
	private int findCellIndexForRealHour(float realHour) {
		return (int)(realHour / 25.0f * CELL_COUNT);		
	}

	private float findRealHourOfCellIndexCenter(int j) {
		// Cell j's centre is 3 * j hours, cell 8 at hour 24.
		return 24 * (j / (float)(CELL_COUNT - 1));
	}	
	
	private void resetCells() {
		for (int i = 0; i < CELL_COUNT; i++) {
			myCells[i].reset();
		}
	}	
	
	/**
	 * Supplies a cell's click action; date is its local time, or null for the live cell.
	 */
	protected abstract PendingIntent createTimePendingIntent(RemoteViews remoteViews, LocationInfo locationInfo, Date date);	
    
	/**
	 * Per-cell display state; iconId -1 and NaN temperature hide those views, and empty timeText
	 * means no label yet.
	 */
	private static class Cell {
		
		int index = 0;
		
		public int iconId;
		public float temperature;
		
		float realHour;
		String timeText;
		
		public Cell(int index) {
			super();
			this.index = index;
			reset();
		}
		
		public void reset() {
			iconId = -1;
			// The default hour is the cell centre, so a cell no item reached still opens its own
			// time when clicked.
			realHour = 24 * index / (float)(CELL_COUNT - 1);
			temperature = Float.NaN;
			timeText = "";
		}		
		
	}
	
}

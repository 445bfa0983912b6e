/*
 * Base controller for one home-screen widget: it owns a WidgetModel built from the widget's
 * WidgetInfo and leaves rendering, start-up and cleanup to subclasses. start turns on weather
 * auto-update with long server retry intervals, unless a debug flag disables it, then calls
 * doStart. onWidetInfoUpdated moves the model to the info's location and redraws. Protected
 * helpers fill RemoteViews for the icon, pressure and background, and build intents that open the
 * app or re-broadcast an update. dispose clears the model, which is what isDisposed checks, so
 * members that read myModel must not run afterwards.
 */
package yo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.util.RsUtil;

import yo.app.R;
import yo.app.activity.MainActivity;
import yo.host.Host;
import yo.host.controller.WidgetSelectionController;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Pressure;
import yo.lib.model.weather.model.Weather;
import yo.widget.small.NanoWidgetProvider;

public abstract class WidgetController {
	/**
	 * Shared by all controllers and bumped before each use, so request codes start at 1001.
	 * Distinct codes keep FLAG_UPDATE_CURRENT from overwriting an earlier PendingIntent's extras,
	 * because Android does not count extras when it matches pending intents.
	 */
	public static int requestCounter = 1000;
	private boolean myIsRunning = false;
	
	protected WidgetModel myModel;
	protected Context myContext;
	
	public WidgetController(Context context, WidgetInfo widgetInfo) {
		myContext = context;
		myModel = new WidgetModel(widgetInfo);
	}
	
	/**
	 * Subclass cleanup runs while the model still exists; the model is nulled last.
	 */
	public void dispose() {
		doDispose();
		myModel.dispose();
		myModel = null;
	}
	
	public void onWidetInfoUpdated() {
		myModel.getLocation().setLocationId(myModel.getInfo().locationId);
		updateRemoteViews();
	}
	
	public void updateRemoteViews() {
		doUpdateRemoteViews();
	}
	
	public boolean isDisposed() {
		return myModel == null;
	}
	
	public void start() {
		if (D.TRACE_WIDGET) D.p("WidgetController.start(), id=" + getId());
		myIsRunning = true;
		LocationWeather weather = myModel.getLocation().weather;
		if (!D.NO_WEATHER_AUTO_UPDATE) {
			CurrentWeather current = weather.current;
			current.metar.getAutoUpdater().setServerRetryIntervals(WeatherUpdater.LONG_CURRENT_RETRY_INTERVALS);
			current.setAutoUpdate(true);
			ForecastWeather forecast = weather.forecast;
			forecast.getAutoUpdater().setServerRetryIntervals(WeatherUpdater.LONG_FORECAST_RETRY_INTERVALS);
			forecast.setAutoUpdate(true);
		}
		doStart();
	}
	
	public void onReceive(Intent intent) {
		
	}
	
	public void onUpdate() {
		
	}
	
	public void onAppWidgetOptionsChanged() {
		
	}
	
	protected void launchApp() {
		launchApp(null, null);
	}
	
	/**
	 * Both extras may be null, as in the no-argument form. NEW_TASK lets a non-activity context
	 * start MainActivity, and SINGLE_TOP reuses an instance already on top.
	 */
	protected void launchApp(String date, String time) {
		String locationId = myModel.getLocation().getLocationId();

		Intent intent = new Intent(myContext, MainActivity.class);
		intent.setAction("open");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("locationId", locationId);
		intent.putExtra("date", date);
		intent.putExtra("time", time);
		myContext.startActivity(intent);
	}
	
	/**
	 * The picker's index is an offset from a base resource id: base 500 with index 3 gives 503. An
	 * index of -1 means no icon and is passed through as -1.
	 */
	protected int pickWeatherIconId(int baseIconId, Weather w, boolean isNight) {
		int index = myModel.getWeatherIconPicker().pickForDayTime(w, isNight);
		return index != -1 ? baseIconId + index : -1;
	}

	protected void updateWeatherIcon(RemoteViews view, int controlId, int baseIconId) {
		Weather w = myModel.getMomentModel().weather;
		// Missing or expired weather hides the icon, and INVISIBLE keeps its layout space. A
		// visible icon is hidden again if no resource id is found.
		boolean visible = w.have && !w.isExpired();
		view.setViewVisibility(controlId, visible ? View.VISIBLE : View.INVISIBLE);
	 	if (visible) {
	 		int id = pickWeatherIconId(baseIconId, w, myModel.getMomentModel().isNight());
	 		if (id != -1) view.setImageViewResource(controlId, id);
	 		else view.setViewVisibility(controlId, View.INVISIBLE);
		}
	}

	protected void updatePressure(RemoteViews view, int controlId) {
		String s = RsLocale.get("Pressure") + " ";
		Weather weather = myModel.getMomentModel().weather;
		Pressure p = weather.pressure;
		// An error or missing weather shows "Pressure ?" instead of a value.
		if (p.error != null || !weather.have) {
			s += "?";
		}
		else {
			s += WeatherUtil.formatPressureValue(weather);
			float trend = p.trend;
			if (!Float.isNaN(trend)) {
			}
		}
		view.setTextViewText(controlId, s);
	}
	
	protected void updateBackground(RemoteViews view, int controlId) {
		view.setImageViewResource(controlId, R.drawable.small_widget_background);
		String id = myModel.getLocation().getResolvedId();
		String selectedId = Host.geti().getWidgetSelectionController().getLocationId();
		String homeId = Host.geti().getModel().getLocationManager().getSafeHomeId();
		// A widget is highlighted only if its resolved location is the selected one and is not
		// home, so selecting home never highlights a widget.
		boolean isSelected = RsUtil.equal(id, selectedId) && !RsUtil.equal(id, homeId);
		int color;
		WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();
		float alpha = widgetInfos.getBackgroundAlpha();
		if (isSelected) {
			// Selection overrides the stored alpha. 0.8 becomes (int)(255*0.8)=204, while an alpha
			// of 0.4 would give 102.
			alpha = 0.8f;
			// Masking with 0xffffff keeps only the RGB bytes. The color filter below ORs a full
			// alpha byte back in, so transparency comes only from setAlpha.
			color = 0xffffff & 0xFF117EB1;
		}
		else {
			color = 0xffffff & 0xFF02192E;
		}

		view.setInt(controlId, "setAlpha", (int)(255 * alpha));
		// 0xFF000000 & 0xff000000 is just 0xff000000, so for example 0x02192E becomes 0xFF02192E.
		view.setInt(controlId, "setColorFilter", (0xFF000000 & 0xff000000) | color);
	}
	
	protected PendingIntent createWallpaperPendingIntent() {
		Intent intent = new Intent(myContext, NanoWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The widget id and location ride along in the broadcast so the update can be tied to this
		// widget.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myModel.getInfo().id);
		intent.putExtra("locationId", myModel.getLocation().getLocationId());
		intent.putExtra("date", (String)null);
		WidgetController.requestCounter++;
		int requestCode = WidgetController.requestCounter;
		return PendingIntent.getBroadcast(myContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	protected boolean tryToSelect(String locationId) {
		boolean result = false;
		// Returns false when the wallpaper is not playing, or when this moment and location are
		// already selected. The selected id matches whether compared raw or resolved.
		if (!Host.geti().isWallpaperPlaying()) return result;
		WidgetSelectionController selectionController = Host.geti().getWidgetSelectionController();
		Moment moment = myModel.getMomentModel().moment;
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		String selectedId = selectionController.getLocationId();
		String selectedResolvedId = locationManager.resolveId(selectedId);
		if (selectionController.getMoment().equals(moment) 
				&& (RsUtil.equal(selectedId, locationId) || RsUtil.equal(selectedResolvedId, locationId))
				){
			// already selected
			return result;
		}
		// Otherwise the selection moves here, and true tells the caller that something changed.
		selectionController.setSelection(locationId, moment);
		result = true;
		return result;
	}

	public WidgetModel getModel() {
		return myModel;
	}
	
	public Context getContext() {
		return myContext;
	}
	
	public int getId() {
		return myModel.getInfo().id;
	}
	
	public boolean isRunning() {
		return myIsRunning;
	}
	
	protected abstract void doUpdateRemoteViews();
	
	protected abstract void doStart();
	
	protected abstract void doDispose();

	/**
	 * Draws from the same shared counter as createWallpaperPendingIntent, so both use one sequence
	 * of codes.
	 */
	public int getNextRequestCode() {
		requestCounter++;
		return requestCounter;
	}
	
}

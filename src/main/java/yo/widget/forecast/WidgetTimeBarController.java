/*
 * Builds the time bar for a forecast widget, giving each time slot a broadcast that asks
 * ForecastWidgetProvider to update the widget for a location and, when known, a moment. Moment,
 * location and weather-icon data come from the shared WidgetModel through an inner adapter.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Date;

import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.WeatherIconPicker;
import yo.widget.WidgetController;
import yo.widget.WidgetModel;

public class WidgetTimeBarController extends TimeBarController {
    private final WidgetModel myModel;

    public WidgetTimeBarController(Context context, WidgetModel model) {
        super(context, null);
        setAdapter(new WidgetTimerBarAdapter());
        myModel = model;
    }

    @Override
    protected PendingIntent createTimePendingIntent(RemoteViews views, LocationInfo info, Date date) {
        // The location id comes from the LocationInfo passed in, not from the widget model.
        String infoId = info.getId();
        Intent intent = new Intent(getContext(), ForecastWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myModel.getInfo().id);
        intent.putExtra("locationId", infoId);
        // With a null date no "time" extra is sent.
        if (date != null) {
            intent.putExtra("time", TimeUtil.formatIsoDateAndTime(date));
        }
        // a fresh request code gives each time slot its own pending intent
        WidgetController.requestCounter ++;
        // The counter is static and shared, so codes rise across all widgets; incrementing first
        // means a counter at 5 yields 6.
        int requestCode = WidgetController.requestCounter;
        return PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Every getter passes straight through to the current WidgetModel, so its changes show at the
     * next read.
     */
    private class WidgetTimerBarAdapter implements TimerBarModelAdapter {
        @Override
        public MomentModel getMomentModel() {
            return myModel.getMomentModel();
        }

        @Override
        public Location getLocation() {
            return myModel.getLocation();
        }

        @Override
        public WeatherIconPicker getWeatherIconPicker() {
            return myModel.getWeatherIconPicker();
        }
    }
}

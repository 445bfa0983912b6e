/*
 * Builds the forecast view for a home-screen widget by plugging a WidgetModel into ForecastView
 * through an inner adapter, so location, moment and time-bar data are all read from that one
 * model. Tapping a day sends an APPWIDGET_UPDATE broadcast back to ForecastWidgetProvider carrying
 * the widget id, location id and ISO date.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Date;

import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.widget.WidgetController;
import yo.widget.WidgetModel;

public class WidgetForecastView extends ForecastView {
    private final WidgetModel myModel;
    private final WidgetController myWidgetController;
    private final WidgetTimeBarController myTimeBarController;

    public WidgetForecastView(Context context, WidgetModel model, WidgetController widgetController) {
        super(context, null);
        // The adapter reads myModel and myTimeBarController only when its getters are called, so
        // setting it before those fields are assigned still yields their values at use.
        setAdapter(new WidgetForecastModelAdapter());
        myModel = model;
        myWidgetController = widgetController;
        // A single time-bar controller is built per view and returned by the adapter on every
        // call.
        myTimeBarController = new WidgetTimeBarController(context, model);
    }

    @Override
    protected PendingIntent createDayPendingIntent(RemoteViews views, LocationInfo info, Date date, int requestCode) {
        Intent intent = new Intent(getContext(), ForecastWidgetProvider.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("appWidgetId", myModel.getInfo().id);
        intent.putExtra("locationId", myModel.getLocation().getLocationId());
        // The date travels as an ISO-formatted string so the provider can tell which day was
        // tapped.
        intent.putExtra("date", TimeUtil.formatIsoDate(date));
        // Each day gets its own request code. PendingIntents that differ only in extras count as
        // the same, so with FLAG_UPDATE_CURRENT a shared code would make every day carry the last
        // day's date.
        return PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected int getDayIntentRequestCode(int dayIndex) {
        // dayIndex is not used; each call takes a new code from the widget controller.
        return myWidgetController.getNextRequestCode();
    }

    private class WidgetForecastModelAdapter implements ForecastModelAdapter {
        @Override
        public TimeBarController getTimeBarController() {
            return myTimeBarController;
        }

        @Override
        public Location getLocation() {
            return myModel.getLocation();
        }

        @Override
        public MomentModel getMomentModel() {
            return myModel.getMomentModel();
        }
    }
}

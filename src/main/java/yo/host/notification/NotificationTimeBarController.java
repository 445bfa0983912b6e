/*
 * Builds the hour cells of the notification forecast from the shared NotificationModel. Each hour
 * cell gets a broadcast of ACTION_UPDATE with the location id and, for a fixed hour, its ISO date
 * and time; NotificationController.onIntent then moves the moment model to that time or back to
 * live.
 */
package yo.host.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Date;

import rs.lib.RsSystemContext;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.WeatherIconPicker;
import yo.widget.forecast.TimeBarController;
import yo.widget.forecast.TimerBarModelAdapter;

public class NotificationTimeBarController extends TimeBarController {

    private final NotificationModel myModel;

    public NotificationTimeBarController(Context context, NotificationModel model) {
        super(context, null);
        // The adapter reads myModel only when its methods are called, so assigning it after
        // setAdapter still works.
        setAdapter(new NotificationTimerBarAdapter());

        myModel = model;
    }

    @Override
    protected PendingIntent createTimePendingIntent(RemoteViews remoteViews, LocationInfo location, Date date) {
        Context context = RsSystemContext.geti().getContext();
        Intent i = new Intent(NotificationController.ACTION_UPDATE);
        i.setPackage(context.getPackageName());
        i.putExtra("locationId", myModel.getLocation().getLocationId());
        // Each hour gets its own request code, so FLAG_UPDATE_CURRENT keeps the cells apart. The
        // live cell (no date) sends no time.
        int rc = NotificationController.RC_SELECT_HOUR;
        if (date != null) {
            i.putExtra("time", TimeUtil.formatIsoDateAndTime(date));
            // The hour is taken from epoch milliseconds, so it is the UTC hour: 15:00 UTC gives 20
            // + 1 + 15 = 36. Hour cells use 21 to 44 and the live cell uses 20.
            rc += 1 + (int) (date.getTime() / 3600000L % 24);
        }
        return PendingIntent.getBroadcast(context, rc, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private class NotificationTimerBarAdapter implements TimerBarModelAdapter {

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
            // A fresh picker is made on every call rather than kept in a field.
            return new WeatherIconPicker();
        }
    }
}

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
        setAdapter(new NotificationTimerBarAdapter());

        myModel = model;
    }

    @Override
    protected PendingIntent createTimePendingIntent(RemoteViews remoteViews, LocationInfo location, Date date) {
        Context context = RsSystemContext.geti().getContext();
        Intent i = new Intent(NotificationController.ACTION_UPDATE);
        i.setPackage(context.getPackageName());
        i.putExtra("locationId", myModel.getLocation().getLocationId());
        i.putExtra("date", TimeUtil.formatIsoDate(myModel.getMomentModel().moment.createLocalDate()));
        // All hour taps share RC_SELECT_HOUR, so with FLAG_UPDATE_CURRENT the newest intent's
        // extras replace earlier ones.
        return PendingIntent.getBroadcast(context, NotificationController.RC_SELECT_HOUR, i, PendingIntent.FLAG_UPDATE_CURRENT);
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
            // Each call makes a fresh picker rather than using the host model's picker, which the
            // extended view uses.
            return new WeatherIconPicker();
        }
    }
}

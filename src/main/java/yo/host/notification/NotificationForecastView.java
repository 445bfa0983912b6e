/*
 * Shows the forecast days in the expanded notification, reading location and moment model from the
 * shared NotificationModel through an adapter. Each day cell gets a broadcast of ACTION_UPDATE
 * carrying the location id and ISO date, which NotificationController.onIntent turns into a moment
 * change; hour cells are built by NotificationTimeBarController.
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
import yo.widget.forecast.ForecastModelAdapter;
import yo.widget.forecast.ForecastView;
import yo.widget.forecast.TimeBarController;

/**
 * Forecast view shown in the notification.
 */
public class NotificationForecastView extends ForecastView {

    private final NotificationModel myModel;
    private final NotificationTimeBarController myTimeBarController;

    public NotificationForecastView(Context context, NotificationModel model) {
        super(context, null);
        // The adapter reads myModel and myTimeBarController only when its methods are called, so
        // it sees the values assigned just after.
        setAdapter(new NotificationForecastAdapter());
        myModel = model;
        myTimeBarController = new NotificationTimeBarController(context, model);
    }

	@Override
	protected PendingIntent createDayPendingIntent(RemoteViews remoteViews, LocationInfo location, Date date, int rc) {
		Context context = RsSystemContext.geti().getContext();
		Intent i = new Intent(NotificationController.ACTION_UPDATE);
		i.setPackage(context.getPackageName());
		i.putExtra("locationId", myModel.getLocation().getLocationId());
        i.putExtra("date", TimeUtil.formatIsoDate(date));
        return PendingIntent.getBroadcast(context, rc, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}


    @Override
    protected int getDayIntentRequestCode(int dayIndex) {
        // Day 0 gets 1 and day 3 gets 4; indexes up to 18 stay below RC_SELECT_HOUR (20), so day
        // and hour taps do not share a PendingIntent.
        return NotificationController.RC_SELECT_DAY + dayIndex;
    }

    public class NotificationForecastAdapter implements ForecastModelAdapter {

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

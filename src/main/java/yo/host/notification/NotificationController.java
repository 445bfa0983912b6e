/*
 * Keeps one ongoing weather notification for the home location and redraws it whenever options or
 * the moment model change. start creates the model, the channel on newer platforms and a receiver
 * for ACTION_UPDATE; dispose undoes these. update decides whether notifications are on, switches
 * listeners and weather auto-update only when that state flips, and calls render, which builds the
 * notification from a custom or classic view. Taps on forecast days and hours come back as
 * broadcasts to onIntent, which moves the moment model and redraws.
 */
package yo.host.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.activity.MainActivity;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsNotification;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.WeatherUpdater;

public class NotificationController {
	/**
	 * Day taps use RC_SELECT_DAY plus the day index, hour taps RC_SELECT_HOUR plus 1 + the hour.
	 * They stay distinct only while day indexes stay below 19.
	 */
	public static final int RC_SELECT_DAY = 1;
	public static final int RC_SELECT_HOUR = 20;
	public static final String ACTION_UPDATE = "yo.host.notification.ACTION_UPDATE";
    private static final int TEMPERATURE_NOTIFICATION_ID = 30;
    private static final String CHANNEL_ID = "weather";
    public static final String LOG_TAG = "NotificationController";
    /**
     * Null before start and after dispose; update and render assume it is set.
     */
    private NotificationModel myModel;
    private NotificationBroadcastReceiver myReceiver;
    private EventListener onOptionsChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            update();
        }
    };
	private EventListener onMomentModelChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	/**
	 * Last applied enabled state, so update subscribes, unsubscribes and toggles auto-update only
	 * when the state changes.
	 */
	private boolean myIsNotificationsEnabled = false;
	/**
	 * Location and moment of the last handled forecast tap, used to make the main activity open at
	 * that moment.
	 */
	private String myLocationId = null;
	private Moment myMoment = new Moment();
	
    public NotificationController() {
		Context context = RsSystemContext.geti().getContext();
	}

    /**
     * The channel must exist before the first update posts to CHANNEL_ID on Android O and later;
     * the receiver goes on the application context so dispose can unregister it from the same
     * context.
     */
    public void start() {
        if (myModel != null) {
            D.severeStackTrace("NotificationController.start() called for the second time");
        }
		myModel = new NotificationModel();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) RsSystemContext.geti().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, RsLocale.get("Weather"), NotificationManager.IMPORTANCE_LOW));
		}
        update();
        Options.getRead().onChange.add(onOptionsChange);
		myReceiver = new NotificationBroadcastReceiver();
		RsSystemContext.geti().getContext().getApplicationContext().registerReceiver(myReceiver, new IntentFilter(ACTION_UPDATE));
    }

    /**
     * Does nothing unless start has run, since everything it undoes hangs off myModel.
     */
    public void dispose() {
        if (myModel != null) {
            Options.getRead().onChange.remove(onOptionsChange);
			myModel.getMomentModel().onChange.remove(onMomentModelChange);
			myModel.dispose();
			myModel = null;
			if (myReceiver != null) {
				RsSystemContext.geti().getContext().getApplicationContext().unregisterReceiver(myReceiver);
				myReceiver = null;
			}
        }
    }

    /**
     * Runs on every options change and every moment model change after enabling, as well as after
     * each handled tap.
     */
    private void update() {
		Location location = myModel.getLocation();
		location.name = "Notification";
		LocationWeather locationWeather = location.weather;
		CurrentWeather currentWeather = locationWeather.current;
		ForecastWeather forecastWeather = locationWeather.forecast;
		MomentModel momentModel = myModel.getMomentModel();

        boolean isEnabled = OptionsNotification.isNotificationsEnabled();
        // Below Lollipop the notification only exists while temperature display is enabled too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isEnabled = isEnabled && OptionsNotification.isTemperatureEnabled();
        }
        if (myIsNotificationsEnabled != isEnabled) {
            myIsNotificationsEnabled = isEnabled;
			// Turning off cancels the notification, stops listening to the moment model and stops
			// both weather auto-updates, then returns without rendering.
			if (!myIsNotificationsEnabled) {
                removeTemperatureNotification();
				momentModel.onChange.remove(onMomentModelChange);
				currentWeather.setAutoUpdate(false);
				forecastWeather.setAutoUpdate(false);
				return;
			}
            // Turning on points the model at the home location and starts auto-update with the
            // long retry intervals, unless D.NO_WEATHER_AUTO_UPDATE is set.
            momentModel.onChange.add(onMomentModelChange);
			location.setLocationId(Location.ID_HOME);
			if (!D.NO_WEATHER_AUTO_UPDATE) {
				currentWeather.metar.getAutoUpdater().setServerRetryIntervals(WeatherUpdater.LONG_CURRENT_RETRY_INTERVALS);
				currentWeather.setAutoUpdate(true);
				forecastWeather.getAutoUpdater().setServerRetryIntervals(WeatherUpdater.LONG_FORECAST_RETRY_INTERVALS);
				forecastWeather.setAutoUpdate(true);
			}
        }

		// Rendering happens on every update while enabled, not only when the state flips.
		if (myIsNotificationsEnabled) {
			render();
		}
    }

    private void render() {
		Context context = RsSystemContext.geti().getContext();
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // priority: max when temperature is shown, min otherwise
            builder.setPriority(OptionsNotification.isTemperatureEnabled() ? 2 : -2);
        }
        // visibility: public, or secret when hidden on the lock screen
        int visibility = 1;
        // Lock-screen hiding is applied only from Lollipop on; older platforms keep the public
        // visibility.
        if (!OptionsNotification.showOnLockScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            visibility = -1;
        }
        builder.setVisibility(visibility);

        // From Honeycomb on the custom view with the expanded forecast is used; earlier platforms
        // get the plain text view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			customUpdateNotificationBuilder(builder);
		}
		else {
			classicUpdateNotificationBuilder(builder);
		}

        Intent onClickIntent = new Intent(context, MainActivity.class);
        onClickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // After a tap on a forecast day or hour the app opens at that moment.
        if (myLocationId != null && !myMoment.isLive()) {
            onClickIntent.putExtra("locationId", myLocationId);
            onClickIntent.putExtra("time", TimeUtil.formatIsoDateAndTime(myMoment.getLocalTime()));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are
        // replaced on each render, so once the moment is live again the earlier locationId and
        // time extras are dropped.
        PendingIntent pendingClickIntent = PendingIntent.getActivity(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingClickIntent);

		builder.setAutoCancel(false);
		builder.setShowWhen(false);
		// Ongoing and not auto-cancelled, so a tap opens the app without removing the
		// notification.
		builder.setOngoing(true);

        // The fixed id makes each render replace the earlier notification instead of adding
        // another.
        manager.notify(TEMPERATURE_NOTIFICATION_ID, builder.build());
    }

	private void customUpdateNotificationBuilder(NotificationCompat.Builder builder) {
		NotificationView v = new NotificationExtendedView(myModel);
        v.compose(builder);
        // The expanded notification shows the forecast days and hours, whose taps come back as
        // ACTION_UPDATE.
        Context context = RsSystemContext.geti().getContext();
        builder.setCustomBigContentView(new NotificationForecastView(context, myModel).getRemoteViews());
    }

	private void classicUpdateNotificationBuilder(NotificationCompat.Builder builder) {
		NotificationView v = new NotificationClassicalView(myModel);
        v.compose(builder);
	}

    private void removeTemperatureNotification() {
        NotificationManager manager = (NotificationManager) RsSystemContext.geti().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(TEMPERATURE_NOTIFICATION_ID);
    }

	public NotificationModel getModel() {
		return myModel;
	}

	private void log(String message, Object...args) {
		message = "NotificationController::" + String.format(message, args);
		D.p(message);
	}

	/**
	 * Extras without a locationId are ignored; taps that come after dispose, when myModel is null,
	 * change nothing.
	 */
	private void onIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String locationId = extras.getString("locationId");
		if (locationId == null) {
			return;
		}
        Date date = TimeUtil.parseIsoDate(extras.getString("date"));
        Date time = TimeUtil.parseIsoDateAndTime(extras.getString("time"));
		if (myModel != null) {
			MomentModel momentModel = myModel.getMomentModel();
            Moment moment = momentModel.moment;
            // A date selects a day, a time selects an exact moment, and neither (the live hour
            // cell) returns to live time.
            if (date != null) {
                // The day is set again when the tap is for another day or the current day part is
                // not "day", so tapping today during the evening moves back to today's day part.
                if (TimeUtil.getDayDelta(moment.getLocalTime(), date) != 0 || !"day".equals(moment.getDayPart())) {
                    moment.setLocalDay(date);
                }
            } else if (time != null) {
                if (moment.getLocalTimeMs() != time.getTime()) {
                    moment.setLocalTime(time);
                }
            }
            else {
                if (!moment.isLive()) {
                    moment.goLive();
                }
            }
            // The moment is applied before the whole moment model is invalidated and applied, so
            // the model recomputes from the new time.
            moment.apply();
            momentModel.invalidateAll();
            momentModel.apply();
			myLocationId = locationId;
			// Keeps a copy of the moment for render's click intent, then update redraws with the
			// new model state.
			myMoment.assign(moment);
			update();
		}
	}

	/**
	 * Registered in start for ACTION_UPDATE only; passes every received intent to onIntent.
	 */
	private class NotificationBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			log("onReceive: intent=%s", intent);
			onIntent(intent);
		}
		
	}

}

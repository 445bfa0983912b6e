/*
 * Drives one forecast app widget. On start it renders the widget and subscribes to moment-model
 * changes and to the host's shared widget selection, redrawing on every moment change, and it
 * unsubscribes on dispose. Tile taps arrive in onReceive as intent extras. A tap that changes the
 * moment, or comes from a location other than the current selection, updates the moment and
 * publishes a new shared selection; any other tap launches the app.
 */
package yo.widget.forecast;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.WidgetMomentChangeEvent;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

public class ForecastWidgetController extends WidgetController {

	private final WidgetForecastView myForecastView;
	
	/**
	 * Any moment change rebuilds the whole widget through the forecast view.
	 */
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			updateRemoteViews();
		}
	};

	/**
	 * If the selection concerns a different location than this widget's own id or resolved id, the
	 * widget returns to live time. Otherwise it adopts the selected moment.
	 */
	private EventListener onWidgetSelectionChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			WidgetMomentChangeEvent event = (WidgetMomentChangeEvent)e;

			Moment moment = myModel.getMomentModel().moment;
			Location location = myModel.getLocation();
			if (!RsUtil.equal(location.getLocationId(), event.locationId) && !RsUtil.equal(location.getResolvedId(), event.locationId)) {
				moment.goLive();
				moment.apply();
			}
			else {
				moment.assign(event.moment);
			}
		}
	};

	public ForecastWidgetController(Context context, WidgetInfo widget) {
		super(context, widget);
		myForecastView = new WidgetForecastView(context, myModel, this);
	}

	@Override
	protected void doStart() {
		// The widget is rendered once before subscribing, so it shows content even if no change
		// event follows.
		updateRemoteViews();
		myModel.getMomentModel().onChange.add(onMomentModelChange);
		Host.geti().getWidgetSelectionController().onSelectionChange.add(onWidgetSelectionChange);
	}
	
	@Override
	protected void doDispose() {
		myModel.getMomentModel().onChange.remove(onMomentModelChange);
		Host.geti().getWidgetSelectionController().onSelectionChange.remove(onWidgetSelectionChange);
	}
	
	@Override
	protected void doUpdateRemoteViews() {
		RemoteViews views = myForecastView.getRemoteViews();
		AppWidgetManager mgr = AppWidgetManager.getInstance(myContext);
		// The freshly built views replace this widget's content under its id.
		mgr.updateAppWidget(getId(), views);
	}
	
	@Override
	public void onReceive(Intent intent) {
		Bundle bundle = intent.getExtras();
		String locationId = bundle.getString("locationId");
		// Intents without a locationId are ignored.
		if (locationId == null) {
			return;
		}
		String date = bundle.getString("date");
		Date localDate = TimeUtil.parseIsoDate(date);
		String timeString = bundle.getString("time");
		Date time = TimeUtil.parseIsoDateAndTime(timeString);
		if (myModel == null) {
			return;
		}
		boolean updatedMoment = false;
		MomentModel momentModel = myModel.getMomentModel();
		Moment moment = momentModel.moment;
		// A "date" extra takes priority over "time", and with neither extra a moment that is not
		// live goes back to live.
		if (localDate != null) {
			// A date tap also counts as a change when the day matches but the moment's day part is
			// not "day".
			if (TimeUtil.getDayDelta(moment.getLocalTime(), localDate) != 0 || !"day".equals(moment.getDayPart())) {
				moment.setLocalDay(localDate);
				updatedMoment = true;
			}
		}
		else if (time != null) {
			if (moment.getLocalTimeMs() != time.getTime()) {
				moment.setLocalTime(time);
				updatedMoment = true;
			}
		}
		else if (!moment.isLive()) {
			moment.goLive();
			updatedMoment = true;
		}

		String currentId = Host.geti().getWidgetSelectionController().getLocationId();
		String resolvedId = Host.geti().getModel().getLocationManager().resolveId(currentId);
		// When the moment changed or the location differs, the moment and model are applied and
		// the selection is published, which reaches every subscribed selection listener. Only a
		// tap that leaves both unchanged falls through to launchApp.
		if (updatedMoment || !RsUtil.equal(currentId, locationId) && !RsUtil.equal(resolvedId, locationId)) {
			moment.apply();
			momentModel.invalidateAll();
			momentModel.apply();
			Host.geti().getWidgetSelectionController().setSelection(locationId, moment);
			return;
		}
		
		launchApp(date, timeString);
	}
	
	@Override
	public void onUpdate() {
		updateRemoteViews();
	}

}

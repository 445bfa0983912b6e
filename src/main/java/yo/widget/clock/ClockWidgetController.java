package yo.widget.clock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.ui.TemperatureIndicator;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

/**
 * Clock (the layout's TextClock) with the location's weather; the large kind (provider 6) also shows
 * the date. A tap selects the location in the wallpaper, or opens the app.
 */
public class ClockWidgetController extends WidgetController {
    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            updateRemoteViews();
        }
    };

    public ClockWidgetController(Context context, WidgetInfo info) {
        super(context, info);
    }

    @Override
    protected void doStart() {
        updateRemoteViews();
        myModel.getMomentModel().onChange.add(onMomentModelChange);
    }

    @Override
    protected void doDispose() {
        myModel.getMomentModel().onChange.remove(onMomentModelChange);
    }

    @Override
    public void onReceive(Intent intent) {
        if (!tryToSelect(myModel.getLocation().getLocationId())) launchApp();
    }

    @Override
    protected void doUpdateRemoteViews() {
        RemoteViews views = new RemoteViews(myContext.getPackageName(), R.layout.clock_widget_layout);
        LocationInfo info = myModel.getLocation().getInfo();
        views.setTextViewText(R.id.location_name, info == null ? "?" : info.getName());
        views.setTextViewText(R.id.temperature, TemperatureIndicator.formatTemperature(myModel.getMomentModel().weather));
        updateWeatherIcon(views, R.id.weather_icon, R.drawable.wn_1);
        views.setViewVisibility(R.id.date, myModel.getInfo().providerId == 6 ? View.VISIBLE : View.GONE);
        updateBackground(views, R.id.background);
        views.setOnClickPendingIntent(R.id.background, createWallpaperPendingIntent());
        AppWidgetManager.getInstance(myContext).updateAppWidget(getId(), views);
    }
}

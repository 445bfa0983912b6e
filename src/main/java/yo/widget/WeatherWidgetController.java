package yo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.ui.TemperatureIndicator;

/**
 * A widget that shows its location's weather icon and temperature in the given layout and redraws
 * on each moment change; a tap selects the location in the wallpaper, or opens the app.
 */
public abstract class WeatherWidgetController extends WidgetController {
    private final int myLayoutId;

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            updateRemoteViews();
        }
    };

    public WeatherWidgetController(Context context, WidgetInfo info, int layoutId) {
        super(context, info);
        myLayoutId = layoutId;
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
        RemoteViews views = new RemoteViews(myContext.getPackageName(), myLayoutId);
        views.setTextViewText(R.id.temperature, TemperatureIndicator.formatTemperature(myModel.getMomentModel().weather));
        updateWeatherIcon(views, R.id.weather_icon, R.drawable.wn_1);
        updateDetails(views);
        updateBackground(views, R.id.background);
        views.setOnClickPendingIntent(R.id.background, createWallpaperPendingIntent());
        AppWidgetManager.getInstance(myContext).updateAppWidget(getId(), views);
    }

    /**
     * The views of the layout beside the temperature and the weather icon.
     */
    protected void updateDetails(RemoteViews views) {
    }

    protected void updateLocationName(RemoteViews views) {
        LocationInfo info = myModel.getLocation().getInfo();
        views.setTextViewText(R.id.location_name, info == null ? "?" : info.getName());
    }
}

package yo.widget.inspector;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;

import yo.app.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.TemperatureIndicator;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

/**
 * Weather details of the location: name, icon, temperature, sky, wind and pressure; a tap selects
 * the location in the wallpaper, or opens the app.
 */
public class InspectorWidgetController extends WidgetController {
    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            updateRemoteViews();
        }
    };

    public InspectorWidgetController(Context context, WidgetInfo info) {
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
        RemoteViews views = new RemoteViews(myContext.getPackageName(), R.layout.inspector_widget_layout);
        LocationInfo info = myModel.getLocation().getInfo();
        views.setTextViewText(R.id.location_name, info == null ? "?" : info.getName());
        views.setTextViewText(R.id.temperature, TemperatureIndicator.formatTemperature(myModel.getMomentModel().weather));
        updateWeatherIcon(views, R.id.weather_icon, R.drawable.wn_1);
        updatePressure(views, R.id.pressure);
        Weather w = myModel.getMomentModel().weather;
        boolean have = w.have && !w.isExpired();
        String sky = have ? w.sky.description.getValue() : null;
        views.setTextViewText(R.id.sky, sky == null ? "" : SkyDescriptionLocale.get(sky));
        float speed = w.wind.speed.getValue();
        String wind = !have || Float.isNaN(speed) ? "?" : UnitManager.geti().formatAspect("wind_speed", Math.abs(speed), true);
        views.setTextViewText(R.id.wind, RsLocale.get("Wind") + " " + wind);
        updateBackground(views, R.id.background);
        views.setOnClickPendingIntent(R.id.background, createWallpaperPendingIntent());
        AppWidgetManager.getInstance(myContext).updateAppWidget(getId(), views);
    }
}

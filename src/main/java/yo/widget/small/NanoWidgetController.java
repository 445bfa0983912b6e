package yo.widget.small;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.R;
import yo.lib.ui.TemperatureIndicator;
import yo.widget.WidgetController;
import yo.widget.WidgetInfo;

/**
 * The smallest widget: weather icon and temperature; a tap selects the location in the wallpaper,
 * or opens the app.
 */
public class NanoWidgetController extends WidgetController {
    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            updateRemoteViews();
        }
    };

    public NanoWidgetController(Context context, WidgetInfo info) {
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
        RemoteViews views = new RemoteViews(myContext.getPackageName(), R.layout.nano_widget_layout);
        views.setTextViewText(R.id.temperature, TemperatureIndicator.formatTemperature(myModel.getMomentModel().weather));
        updateWeatherIcon(views, R.id.weather_icon, R.drawable.wn_1);
        updateBackground(views, R.id.background);
        views.setOnClickPendingIntent(R.id.background, createWallpaperPendingIntent());
        AppWidgetManager.getInstance(myContext).updateAppWidget(getId(), views);
    }
}

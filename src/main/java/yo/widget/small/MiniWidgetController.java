package yo.widget.small;

import android.content.Context;
import android.widget.RemoteViews;

import yo.app.R;
import yo.widget.WeatherWidgetController;
import yo.widget.WidgetInfo;

/**
 * Small widget: the location's name, weather icon, temperature and pressure; a tap selects the
 * location in the wallpaper, or opens the app.
 */
public class MiniWidgetController extends WeatherWidgetController {
    public MiniWidgetController(Context context, WidgetInfo info) {
        super(context, info, R.layout.mini_widget_layout);
    }

    @Override
    protected void updateDetails(RemoteViews views) {
        updateLocationName(views);
        updatePressure(views, R.id.pressure);
    }
}

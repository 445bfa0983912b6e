package yo.widget.clock;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import yo.app.R;
import yo.widget.WeatherWidgetController;
import yo.widget.WidgetInfo;

/**
 * Clock (the layout's TextClock) with the location's weather; the large kind (provider 6) also shows
 * the date. A tap selects the location in the wallpaper, or opens the app.
 */
public class ClockWidgetController extends WeatherWidgetController {
    public ClockWidgetController(Context context, WidgetInfo info) {
        super(context, info, R.layout.clock_widget_layout);
    }

    @Override
    protected void updateDetails(RemoteViews views) {
        updateLocationName(views);
        views.setViewVisibility(R.id.date, myModel.getInfo().providerId == 6 ? View.VISIBLE : View.GONE);
    }
}

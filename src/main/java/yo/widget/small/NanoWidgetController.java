package yo.widget.small;

import android.content.Context;

import yo.app.R;
import yo.widget.WeatherWidgetController;
import yo.widget.WidgetInfo;

/**
 * The smallest widget: weather icon and temperature; a tap selects the location in the wallpaper,
 * or opens the app.
 */
public class NanoWidgetController extends WeatherWidgetController {
    public NanoWidgetController(Context context, WidgetInfo info) {
        super(context, info, R.layout.nano_widget_layout);
    }
}

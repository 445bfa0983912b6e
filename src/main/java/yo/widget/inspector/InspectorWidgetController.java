/*
 * Overrides updateDetails to add the location name, pressure, sky description and wind to the
 * RemoteViews. Weather that is absent or expired counts as none: the sky is left blank and the
 * wind reads "?".
 */
package yo.widget.inspector;

import android.content.Context;
import android.widget.RemoteViews;

import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;

import yo.app.R;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.model.Weather;
import yo.widget.WeatherWidgetController;
import yo.widget.WidgetInfo;

/**
 * Weather details of the location: name, icon, temperature, sky, wind and pressure; a tap selects
 * the location in the wallpaper, or opens the app.
 */
public class InspectorWidgetController extends WeatherWidgetController {
    public InspectorWidgetController(Context context, WidgetInfo info) {
        super(context, info, R.layout.inspector_widget_layout);
    }

    @Override
    protected void updateDetails(RemoteViews views) {
        updateLocationName(views);
        updatePressure(views, R.id.pressure);
        Weather w = myModel.getMomentModel().weather;
        // Example: weather present but expired gives have = false, so the sky text is "" and the
        // wind line is "Wind ?", whatever values the weather still holds.
        boolean have = w.have && !w.isExpired();
        String sky = have ? w.sky.description.getValue() : null;
        views.setTextViewText(R.id.sky, sky == null ? "" : SkyDescriptionLocale.get(sky));
        // Speed is read even when have is false. A NaN speed also gives "?", so "Wind" is never
        // followed by a formatted NaN.
        float speed = w.wind.speed.getValue();
        // Math.abs drops the sign, so the formatted wind speed is never negative.
        String wind = !have || Float.isNaN(speed) ? "?" : UnitManager.geti().formatAspect("wind_speed", Math.abs(speed), true);
        views.setTextViewText(R.id.wind, RsLocale.get("Wind") + " " + wind);
    }
}

/*
 * Formats three localized lines from the moment model's weather and stacks them. Every moment
 * model change invalidates the panel, so the next layout rereads the weather. A value that is
 * missing, NaN, in error or from expired weather shows as "?".
 */
package yo.lib.ui.inspector.phone;

import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;
import rs.lib.unit.Units;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

/**
 * Weather details of the moment model on a phone: feels-like temperature, wind and pressure, one line each.
 */
public class PhoneInspector extends RsControl {
    private MomentModel myMomentModel;
    private TextField[] myLines;

    public PhoneInspector(MomentModel momentModel) {
        myMomentModel = momentModel;
        momentModel.onChange.add(onMomentModelChange);
    }

    @Override
    protected void doDispose() {
        myMomentModel.onChange.remove(onMomentModelChange);
    }

    @Override
    protected void doLayout() {
        if (stage == null) return;
        // The lines are made once, on the first layout that has a stage, since the font comes from
        // the stage's theme.
        if (myLines == null) {
            myLines = new TextField[3];
            for (int i = 0; i < myLines.length; i++) {
                myLines[i] = new TextField(stage.getUiManager().theme.getMediumFontStyle());
                addChild(myLines[i]);
            }
        }
        Weather w = myMomentModel.weather;
        // Expired weather is treated like no weather, so all three values show "?".
        boolean have = w.have && !w.isExpired();
        String feelsLike = "?";
        String wind = "?";
        String pressure = "?";
        if (have) {
            float t = w.feelsLikeTemperature.getValue();
            if (!Float.isNaN(t)) feelsLike = UnitManager.geti().formatAspect("temperature", t, false) + "\u00B0";
            float speed = w.wind.speed.getValue();
            if (!Float.isNaN(speed)) {
                // The magnitude of the speed is formatted, followed by the postfix of the current
                // unit system's wind speed unit.
                wind = UnitManager.geti().formatAspect("wind_speed", Math.abs(speed), false) + " "
                        + Units.getPostfix(UnitManager.geti().getUnitSystem().getUnit("wind_speed"));
            }
            // Pressure shows only when its error is null, and WeatherUtil supplies the text.
            if (w.pressure.error == null) pressure = WeatherUtil.formatPressureValue(w);
        }
        myLines[0].setText(RsLocale.get("Feels like") + " " + feelsLike);
        myLines[1].setText(RsLocale.get("Wind") + " " + wind);
        myLines[2].setText(RsLocale.get("Pressure") + " " + pressure);
        float y = 0;
        float w2 = 0;
        for (TextField txt : myLines) {
            txt.setY(y);
            y += txt.getHeight();
            w2 = Math.max(w2, txt.getWidth());
        }
        // The width never drops below what the parent set and widens to the longest line; the
        // height is the sum of the line heights.
        setSizeInternal(Math.max(getWidth(), w2), y);
    }

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };
}

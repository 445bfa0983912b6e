/*
 * Shows which provider supplied the location's METAR current weather as a localized "Weather:
 * <id>" label. Each change of that METAR invalidates the bar, so the next layout rewrites the
 * text.
 */
package yo.lib.ui.copyrightBar;

import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;

import yo.lib.model.location.Location;
import yo.lib.model.location.weather.MetarCurrentWeather;

/**
 * Bottom bar that credits the provider of the location's current weather.
 */
public class CopyrightBar extends RsControl {
    private Location myLocation;
    private TextField myTxt;

    public CopyrightBar(Location location) {
        myLocation = location;
        location.weather.current.metar.onChange.add(onWeatherChange);
    }

    @Override
    protected void doDispose() {
        myLocation.weather.current.metar.onChange.remove(onWeatherChange);
    }

    @Override
    protected void doLayout() {
        if (stage == null) return;
        // The label is built on the first layout that has a stage, since its font comes from the
        // stage's theme.
        if (myTxt == null) {
            myTxt = new TextField(stage.getUiManager().theme.getMediumFontStyle());
            myTxt.setColor(0xcccccc);
            addChild(myTxt);
        }
        MetarCurrentWeather metar = myLocation.weather.current.metar;
        String provider = metar.getDataProviderId();
        // The data provider id wins, the provider id is the fallback, and "?" shows when both are
        // null.
        if (provider == null) provider = metar.getProviderId();
        myTxt.setText(RsLocale.get("Weather") + ": " + (provider == null ? "?" : provider));
        myTxt.setX((float) Math.floor(8 * stage.getUiManager().dpiScale));
        // The label is centred vertically in the bar's current height and rounded down to whole
        // pixels.
        myTxt.setY((float) Math.floor(getHeight() / 2 - myTxt.getHeight() / 2));
    }

    private EventListener onWeatherChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };
}

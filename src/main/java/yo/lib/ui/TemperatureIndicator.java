/*
 * Displays the weather icon and temperature of a moment model. A moment model change only
 * invalidates the control, and the next doLayout rebuilds it. It sets the text from
 * formatTemperature and picks the icon for day or night, or none when the weather is expired. The
 * icon sprite is swapped only when its id changes. The icon then sits left of the text, both
 * centred in the taller of the two heights. Dispose removes the listener.
 */
package yo.lib.ui;

import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.pixi.Sprite;
import rs.lib.unit.UnitManager;

import yo.lib.YoLibrary;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.weather.WeatherIcon;
import yo.lib.ui.weather.WeatherIconPicker;

/**
 * The weather icon and the temperature of the moment model's weather, in the chosen units.
 */
public class TemperatureIndicator extends RsControl {
    private MomentModel myMomentModel;
    private WeatherIconPicker myPicker = new WeatherIconPicker();
    private TextField myTxt;
    private Sprite myIcon;
    private int myIconId = WeatherIcon.UNSUPPORTED;
    private boolean myIsExpandable;

    public TemperatureIndicator(MomentModel momentModel) {
        myMomentModel = momentModel;
        momentModel.onChange.add(onMomentModelChange);
    }

    /**
     * "?" when there is no weather or its temperature is unknown; a degree sign unless the unit system shows the plus sign.
     */
    public static String formatTemperature(Weather weather) {
        // Missing data, expired weather, a temperature error or a NaN value each give "?".
        if (!weather.have || weather.isExpired() || weather.temperature.error != null || Float.isNaN(weather.temperature.getValue())) {
            return "?";
        }
        String s = UnitManager.geti().formatAspect("temperature", weather.temperature.getValue(), false);
        // Example: a formatted "12" becomes "12°" in a unit system without plus signs, and stays
        // "12" otherwise.
        if (!UnitManager.geti().getUnitSystem().showPlusSign()) s += "\u00B0";
        return s;
    }

    public static Sprite createIcon(int iconId) {
        // Unsupported ids give null, and callers treat that as no icon.
        if (iconId == WeatherIcon.UNSUPPORTED) return null;
        return new Sprite(YoLibrary.getThreadInstance().uiAtlas.createTexture(WeatherIcon.getTextureName(iconId)));
    }

    public void setExpandable(boolean value) {
        myIsExpandable = value;
        // Tapping is enabled only while the indicator is expandable.
        setInteractive(value);
    }

    public boolean isExpandable() {
        return myIsExpandable;
    }

    @Override
    protected void doDispose() {
        myMomentModel.onChange.remove(onMomentModelChange);
    }

    @Override
    protected void doLayout() {
        // Nothing is laid out before the control is on a stage. The text field is created on first
        // layout because its font style comes from the stage's UI manager.
        if (stage == null) return;
        if (myTxt == null) {
            myTxt = new TextField(stage.getUiManager().theme.getTemperatureFontStyle());
            addChild(myTxt);
        }
        Weather weather = myMomentModel.weather;
        myTxt.setText(formatTemperature(weather));
        int iconId = weather.isExpired() ? WeatherIcon.UNSUPPORTED : myPicker.pickForDayTime(weather, myMomentModel.isNight());
        // The sprite is rebuilt only when the icon id changes; the same id keeps the current
        // sprite.
        if (iconId != myIconId) {
            if (myIcon != null) removeChild(myIcon);
            myIcon = createIcon(iconId);
            if (myIcon != null) addChild(myIcon);
            myIconId = iconId;
        }
        float x = 0;
        float h = myTxt.getHeight();
        if (myIcon != null) {
            h = Math.max(h, myIcon.getHeight());
            // Example: text 20 high and icon 32 give h 32, icon y 0 and text y 6.
            myIcon.setY((float) Math.floor(h / 2 - myIcon.getHeight() / 2));
            // The text starts after the icon plus a gap of 8 scaled by dpi; without an icon it
            // starts at 0.
            x = myIcon.getWidth() + 8 * stage.getUiManager().dpiScale;
        }
        myTxt.setX(x);
        myTxt.setY((float) Math.floor(h / 2 - myTxt.getHeight() / 2));
        // The size is the icon, gap and text widths by the taller height.
        setSizeInternal(x + myTxt.getWidth(), h);
    }

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };
}

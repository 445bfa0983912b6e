/*
 * Builds a temperature-and-sky line, with an optional expiry warning below it, and sizes itself to
 * them. A dark background turns on when the panel's bottom edge, in stage coordinates, falls on
 * the HUD read conflict. Model changes go through update, which sets visibility from weather.have
 * and invalidates; conflict changes only invalidate. Motion events give the pressed look on down
 * and dispatch onAction on up when the press started on this panel.
 */
package yo.lib.ui.weather;

import rs.lib.controls.HudReadConflict;
import rs.lib.controls.RsControl;
import rs.lib.controls.UiManager;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Point;
import rs.lib.pixi.Quad;
import rs.lib.pixi.RsMotionEvent;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.TemperatureIndicator;

/**
 * The temperature and sky state of the moment model's weather, with a warning when the weather has expired.
 * Hidden while there is no weather; a tap dispatches onAction when editable.
 */
public class WeatherStatePanel extends RsControl {
    public Signal onAction = new Signal();
    /**
     * When false, expired weather shows no warning.
     */
    public boolean showWeatherExpiredWarning = true;

    private MomentModel myMomentModel;
    private HudReadConflict myHudReadConflict;
    private boolean myIsEditable;
    private boolean myIsPressed;
    private TextField myTxt;
    private TextField myWarningTxt;
    private Quad myBackground = new Quad();
    /**
     * Reused point for the local-to-global conversion in doLayout.
     */
    private Point myTempPoint = new Point();

    public WeatherStatePanel(MomentModel momentModel) {
        myMomentModel = momentModel;
        momentModel.onChange.add(onMomentModelChange);
        onMotion.add(onViewMotion);
    }

    public void update() {
        setVisible(myMomentModel.weather.have);
        invalidate();
    }

    public void setEditable(boolean value) {
        myIsEditable = value;
        // Editability also switches interactivity, and the motion handler ignores events while the
        // panel is not editable.
        setInteractive(value);
    }

    /**
     * Where the HUD line crosses the panel, a dark background keeps its text readable.
     */
    public void setHudReadConflict(HudReadConflict conflict) {
        if (myHudReadConflict != null) myHudReadConflict.onChange.remove(onLookChange);
        myHudReadConflict = conflict;
        if (conflict != null) conflict.onChange.add(onLookChange);
        invalidate();
    }

    /**
     * Dropping the pressed state means the following up event dispatches nothing.
     */
    public void cancelPress() {
        setPressed(false);
    }

    private void setPressed(boolean value) {
        myIsPressed = value;
        setAlpha(value ? 0.6f : 1);
    }

    @Override
    protected void doDispose() {
        myMomentModel.onChange.remove(onMomentModelChange);
        onMotion.remove(onViewMotion);
        // Passing null detaches the conflict listener.
        setHudReadConflict(null);
    }

    @Override
    protected void doLayout() {
        if (stage == null) return;
        if (myTxt == null) {
            // The background is added before the texts so it sits behind them.
            addChild(myBackground);
            myTxt = new TextField(stage.getUiManager().theme.getMediumFontStyle());
            addChild(myTxt);
            myWarningTxt = new TextField(stage.getUiManager().theme.getMediumFontStyle());
            myWarningTxt.setColor(0xffcc00);
            addChild(myWarningTxt);
        }
        Weather weather = myMomentModel.weather;
        String sky = weather.sky.description.getValue();
        String text = TemperatureIndicator.formatTemperature(weather);
        // Two spaces separate the temperature from the localized sky; a null or empty sky leaves
        // only the temperature.
        if (sky != null && !"".equals(sky)) text += "  " + SkyDescriptionLocale.get(sky);
        myTxt.setText(text);
        boolean expired = showWeatherExpiredWarning && weather.isExpired();
        myWarningTxt.setVisible(expired);
        if (expired) myWarningTxt.setText(RsLocale.get("Weather expired"));
        float h = myTxt.getHeight();
        float w = myTxt.getWidth();
        if (expired) {
            myWarningTxt.setX(0);
            myWarningTxt.setY(h);
            h += myWarningTxt.getHeight();
            w = Math.max(w, myWarningTxt.getWidth());
        }
        // The bottom-left corner is converted to stage coordinates, and its y is tested against
        // the conflict.
        myTempPoint.x = 0;
        myTempPoint.y = h;
        DisplayUtil.localToGlobal(this, myTempPoint, myTempPoint);
        boolean conflict = myHudReadConflict != null && myHudReadConflict.isConflict(myTempPoint.y);
        myBackground.setVisible(conflict);
        if (conflict) {
            UiManager ui = stage.getUiManager();
            // Colour and alpha are read from the UI scheme on each layout that has a conflict.
            myBackground.setColor(ui.getSchemeInt("darkBackgroundColor"));
            myBackground.setAlpha(ui.getSchemeFloat("backgroundAlpha"));
            // The background covers the whole text block, including the warning when it shows.
            myBackground.setSize(w, h);
        }
        setSizeInternal(w, h);
    }

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            update();
        }
    };

    private EventListener onLookChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };

    private EventListener onViewMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsMotionEvent e = (RsMotionEvent) event;
            if (!myIsEditable) return;
            if (e.isDown()) {
                setPressed(true);
            } else if (e.isUp()) {
                // The flag is read before setPressed(false) clears it. onAction fires only for a
                // press that began on this panel and only when myHit is set.
                boolean pressed = myIsPressed;
                setPressed(false);
                if (pressed && myHit) onAction.dispatch(null);
            }
        }
    };
}

/*
 * Shows a "likely" line for a forecast moment with rain or snow. The constructor subscribes to
 * moment-model changes and runs update once, so host.stage must already be set. update picks a
 * text or null, and the view is hidden when the text is null. dispose drops the subscription.
 */
package yo.app.view.screen;

import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Precipitation;

/**
 * A line in the info panel when the forecast of the moment brings rain or snow; hidden otherwise
 * and for the live moment (the current weather shows then).
 */
public class PrecipitationChanceController {
    private AppScreen myHost;
    private RsControl myView = new RsControl();
    private TextField myTxt;

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            update();
        }
    };

    public PrecipitationChanceController(AppScreen host) {
        myHost = host;
        myView.name = "precipitation-chance";
        myTxt = new TextField(host.stage.getUiManager().theme.getMediumFontStyle());
        myView.addChild(myTxt);
        getMomentModel().onChange.add(onMomentModelChange);
        update();
    }

    public RsControl getView() {
        return myView;
    }

    public void dispose() {
        getMomentModel().onChange.remove(onMomentModelChange);
    }

    private MomentModel getMomentModel() {
        return myHost.getApp().getModel().getMomentModel();
    }

    private void update() {
        MomentModel m = getMomentModel();
        Precipitation p = m.weather.sky.precipitation;
        String text = null;
        // There is text only for a moment that is not live and whose weather has been loaded.
        if (!m.moment.isLive() && m.weather.have) {
            // Snow is checked first, and hail shows as rain.
            if (p.isSnow()) text = RsLocale.get("Snow is likely");
            else if (p.isRain() || p.isHail()) text = RsLocale.get("Rain is likely");
        }
        // The size follows the text. When hidden, the old text and size are kept.
        if (text != null) {
            myTxt.setText(text);
            myView.setSize(myTxt.getWidth(), myTxt.getHeight());
        }
        myView.setVisible(text != null);
    }
}

/*
 * Builds the refresh button on the first requestView and reuses it afterwards. A tap asks the app
 * to update the weather. The host places it with setBaseLocation. dispose unhooks the tap and
 * drops the button, so the next requestView builds a new one.
 */
package yo.app.view.screen;

import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;

/**
 * The refresh switch under the top HUD: a tap reloads the weather of the location.
 */
public class RefreshSwitchController {
    private AppScreen myHost;
    private RsButton myView;
    private int myBaseX;
    private int myBaseY;

    private EventListener onAction = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myHost.getApp().updateWeather();
        }
    };

    public RefreshSwitchController(AppScreen host) {
        myHost = host;
    }

    public RsControl requestView() {
        if (myView == null) {
            myView = new RsButton();
            myView.name = "refresh-switch";
            myView.init();
            // The padding scales with dpiScale: 16/8 px at 1, and 32/16 px at 2.
            float rem = myHost.stage.getUiManager().dpiScale;
            myView.setPaddingLeft(16 * rem);
            myView.setPaddingRight(16 * rem);
            myView.setPaddingTop(8 * rem);
            myView.setPaddingBottom(8 * rem);
            myView.getLabel().setText(RsLocale.get("Refresh"));
            myView.onAction.add(onAction);
        }
        return myView;
    }

    /**
     * Centres the switch on x with its top at y.
     */
    public void setBaseLocation(int x, int y) {
        // requestView must have run first.
        myBaseX = x;
        myBaseY = y;
        // The button is validated so its width is current before centring.
        myView.validate();
        // With x 200 and width 91, 200 - 45.5 = 154.5 is floored to 154.
        myView.setX((float) Math.floor(myBaseX - myView.getWidth() / 2));
        myView.setY(myBaseY);
    }

    public void dispose() {
        if (myView == null) return;
        myView.onAction.remove(onAction);
        myView = null;
    }
}

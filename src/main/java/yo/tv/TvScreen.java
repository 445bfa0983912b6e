package yo.tv;

import yo.app.App;
import yo.app.view.phone.AppPhoneScreen;

/**
 * The main screen on a TV: the HUD and layout of the phone screen.
 */
public class TvScreen extends AppPhoneScreen {
    public TvScreen(App app) {
        super(app);
    }
}

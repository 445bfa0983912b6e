package yo.app.view.tablet;

import yo.app.App;
import yo.app.view.phone.AppPhoneScreen;

/**
 * The main screen on tablets: the HUD and layout of the phone screen.
 */
public class AppTabletScreen extends AppPhoneScreen {
    public AppTabletScreen(App app) {
        super(app);
    }
}

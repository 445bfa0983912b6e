package yo.app;

import rs.lib.time.Moment;

/**
 * Store screenshots: each call (the back key in screen shooting mode) sets up the next shot, a
 * landscape at an hour; after the last it starts over. GL thread.
 */
public class ScreenshotController {
    private static final String[] LANDSCAPES = {"com.yowindow.village", "com.yowindow.town", "com.yowindow.airport"};
    private static final float[] HOURS = {10, 19.5f, 7};
    private App myApp;
    private int myIndex;

    public ScreenshotController(App app) {
        myApp = app;
    }

    public void takeNextStoreShot() {
        int i = myIndex % LANDSCAPES.length;
        myIndex++;
        myApp.atomicSelectLandscapeToCurrentLocation(LANDSCAPES[i], true);
        Moment moment = myApp.getModel().getMomentModel().moment;
        moment.setLocalRealHour(HOURS[i]);
        moment.apply();
    }
}

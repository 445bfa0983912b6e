package yo.lib.stage.landscape.monitors;

import java.util.Date;

import rs.lib.event.Signal;
import rs.lib.time.Moment;

/**
 * New Year garlands show from December 20 to January 10 of the moment's local date (always with
 * DEBUG); update() tells onGarlandsVisibleChange when that turns.
 */
public class NewYearMonitor {
    public static boolean DEBUG = false;
    public Signal onGarlandsVisibleChange = new Signal();
    private Moment myMoment;
    private boolean myIsVisible;

    public NewYearMonitor(Moment moment) {
        myMoment = moment;
        myIsVisible = toShowGarlands();
    }

    public boolean toShowGarlands() {
        if (DEBUG) return true;
        Date d = myMoment.getLocalTime();
        int month = d.getMonth();
        return month == 11 && d.getDate() >= 20 || month == 0 && d.getDate() <= 10;
    }

    public void update() {
        boolean visible = toShowGarlands();
        if (visible == myIsVisible) return;
        myIsVisible = visible;
        onGarlandsVisibleChange.dispatch(null);
    }
}

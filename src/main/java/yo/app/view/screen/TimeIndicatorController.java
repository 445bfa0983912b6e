/*
 * Builds the clock on the first requestView. The same listener goes on moment changes and on a
 * 60000 ms timer, and both only invalidate the view. The text is built in doLayout from the
 * moment's local time. dispose stops the timer and undoes both subscriptions.
 */
package yo.app.view.screen;

import java.util.Date;

import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

/**
 * The clock of the moment at the place ("Mon 13:05"), refreshed on moment changes and every
 * minute.
 */
public class TimeIndicatorController {
    private AppScreen myHost;
    private TimeIndicator myView;
    private Timer myTimer;

    private EventListener onChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myView.invalidate();
        }
    };

    public TimeIndicatorController(AppScreen host) {
        myHost = host;
    }

    public RsControl requestView() {
        if (myView == null) {
            myView = new TimeIndicator();
            myView.name = "time-indicator";
            getMoment().onChange.add(onChange);
            // The timer keeps a live clock moving even when the moment does not change.
            myTimer = new Timer(60000);
            myTimer.onTick.add(onChange);
            myTimer.start();
        }
        return myView;
    }

    public void dispose() {
        if (myView == null) return;
        myTimer.stop();
        myTimer.onTick.remove(onChange);
        getMoment().onChange.remove(onChange);
        myView.dispose();
        myView = null;
    }

    private Moment getMoment() {
        return myHost.getApp().getModel().getMomentModel().moment;
    }

    private class TimeIndicator extends RsControl {
        private TextField myTxt;

        @Override
        protected void doLayout() {
            // Off stage there is no theme for the font, so layout waits.
            if (stage == null) return;
            // The text field is made on the first layout because its font comes from the stage
            // theme.
            if (myTxt == null) {
                myTxt = new TextField(stage.getUiManager().theme.getTimeFontStyle());
                addChild(myTxt);
            }
            // The day and the time both come from the moment's local time at the place, not from
            // the device clock.
            Date local = getMoment().createLocalTime();
            String day = TimeUtil.formatDateShort(local, RsLocale.getLocaleLang(RsLocale.getLocale()));
            myTxt.setText(day + " " + RsSystemContext.geti().getTimeFormat().format(local, false, true));
            // The control takes the size of its text.
            setSizeInternal(myTxt.getWidth(), myTxt.getHeight());
        }
    }
}

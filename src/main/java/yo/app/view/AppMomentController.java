/*
 * Brings the moment to live in one of two ways. goLive either jumps at once, or hooks onTick to
 * the stage ticker for a slide. Each tick adds the frame delta to the elapsed time and sets the
 * GMT between the start time and the current now, until TRANSITION_MS is reached and the moment
 * goes live. myStage is set only while a slide runs, so it also serves as the pending flag.
 * onLiveTransitionStateChange fires when a slide starts and when it stops.
 */
package yo.app.view;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.Stage;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;

/**
 * Brings the model moment back to live: from a time of today it slides to now over
 * TRANSITION_MS on the stage's frame clock, from another day it jumps. GL thread.
 */
public class AppMomentController {
    public static final float TRANSITION_MS = 500;
    public Signal onLiveTransitionStateChange = new Signal();
    private App myApp;
    private Stage myStage;
    private long myFromMs;
    private float myElapsedMs;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myElapsedMs += myStage.ticker.lastDeltaMs;
            Moment moment = getMoment();
            if (myElapsedMs >= TRANSITION_MS) {
                stopTransition();
                moment.goLive();
            } else {
                long toMs = TimeUtil.createGmt().getTime();
                // toMs is read again on each tick, so the target follows real time. From 12:00
                // with now at 12:10 and 250 of 500 ms elapsed, the moment is set to 12:05.
                moment.setGmt(new java.util.Date(myFromMs + (long) ((toMs - myFromMs) * myElapsedMs / TRANSITION_MS)));
            }
            moment.apply();
        }
    };

    public AppMomentController(App app) {
        myApp = app;
    }

    public void goLive() {
        Moment moment = getMoment();
        // A second call during a slide returns here, so the slide is not restarted.
        if (moment.isLive() || isLiveTransitionPending()) return;
        Stage stage = myApp.getView().getStage();
        // Without a stage there is no ticker to drive the slide, and a moment on another day jumps
        // instead of sliding.
        if (!moment.isToday() || stage == null) {
            moment.goLive();
            moment.apply();
            return;
        }
        myStage = stage;
        myFromMs = moment.getGmt().getTime();
        myElapsedMs = 0;
        myStage.ticker.onTick.add(onTick);
        onLiveTransitionStateChange.dispatch(null);
    }

    /**
     * True while sliding to now.
     */
    public boolean isLiveTransitionPending() {
        return myStage != null;
    }

    public void dispose() {
        // Unlike stopTransition, this does not dispatch onLiveTransitionStateChange.
        if (myStage != null) myStage.ticker.onTick.remove(onTick);
        myStage = null;
    }

    private void stopTransition() {
        myStage.ticker.onTick.remove(onTick);
        myStage = null;
        onLiveTransitionStateChange.dispatch(null);
    }

    private Moment getMoment() {
        return myApp.getModel().getMomentModel().moment;
    }
}

package yo.app.videoCapture;

import rs.lib.event.Event;
import rs.lib.time.Moment;

/**
 * The "all tracks" video: the day of the current landscape runs from midnight to midnight,
 * HOURS_PER_FRAME a frame.
 */
public class DaySwipeScript extends VideoCaptureScript {
    private static final float HOURS_PER_FRAME = 0.05f;
    private float myHour;

    public DaySwipeScript(VideoCaptureController host) {
        super(host);
    }

    @Override
    protected void doInit() {
        myHour = 0;
    }

    @Override
    protected void doTick(Event event) {
        Moment moment = myHost.getApp().getModel().getMomentModel().moment;
        moment.setLocalRealHour(myHour);
        moment.apply();
        myHour += HOURS_PER_FRAME;
        if (myHour >= 24) finish();
    }
}

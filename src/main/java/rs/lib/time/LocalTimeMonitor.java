package rs.lib.time;

import java.util.List;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

/**
 * Follows a Moment's local hour through a day schedule: the state is that of the last event passed
 * (before the first event of the day, the last one of the previous day). onEvent gets the event
 * whose state takes over.
 */
public class LocalTimeMonitor {
    public Signal onEvent = new Signal();
    private List<LocalTimeMonitorEvent> myEvents;
    private Moment myMoment;
    private LocalTimeMonitorEvent myCurrent;

    private EventListener onMomentChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            update();
        }
    };

    public void setEvents(List<LocalTimeMonitorEvent> events) {
        myEvents = events;
        update();
    }

    public void setMoment(Moment moment) {
        if (myMoment != null) myMoment.onChange.remove(onMomentChange);
        myMoment = moment;
        if (myMoment != null) myMoment.onChange.add(onMomentChange);
        update();
    }

    public String getState() {
        return myCurrent == null ? null : myCurrent.state;
    }

    private void update() {
        if (myMoment == null || myEvents == null || myEvents.isEmpty()) return;
        float hour = myMoment.getLocalRealHour();
        LocalTimeMonitorEvent found = null;
        LocalTimeMonitorEvent latest = null;
        for (LocalTimeMonitorEvent e : myEvents) {
            if (latest == null || e.hour > latest.hour) latest = e;
            if (e.hour <= hour && (found == null || e.hour > found.hour)) found = e;
        }
        if (found == null) found = latest;
        if (found == myCurrent) return;
        myCurrent = found;
        onEvent.dispatch(found);
    }

    public void dispose() {
        setMoment(null);
        myEvents = null;
    }
}

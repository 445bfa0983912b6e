package rs.lib.time;

import rs.lib.event.Event;

/**
 * From this local hour on, the state holds (until the next event of the day).
 */
public class LocalTimeMonitorEvent extends Event {
    public float hour;
    public String state;

    public LocalTimeMonitorEvent(float hour, String state) {
        super("localTime");
        this.hour = hour;
        this.state = state;
    }
}

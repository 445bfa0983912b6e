package yo.host;

import rs.lib.event.Event;
import rs.lib.time.Moment;

/**
 * The location and moment selected through a widget.
 */
public class WidgetMomentChangeEvent extends Event {
    public String locationId;
    public Moment moment;

    public WidgetMomentChangeEvent(String locationId, Moment moment) {
        super("change");
        this.locationId = locationId;
        this.moment = moment;
    }
}

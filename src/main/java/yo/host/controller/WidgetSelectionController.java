package yo.host.controller;

import rs.lib.event.Signal;
import rs.lib.time.Moment;

import yo.host.WidgetMomentChangeEvent;

/**
 * The location and moment picked by a tap on a widget, shown by the wallpaper and mirrored by the
 * other widgets.
 */
public class WidgetSelectionController {
    public Signal onSelectionChange = new Signal();
    private String myLocationId;
    private Moment myMoment = new Moment();

    public String getLocationId() {
        return myLocationId;
    }

    public Moment getMoment() {
        return myMoment;
    }

    public void setSelection(String locationId, Moment moment) {
        myLocationId = locationId;
        myMoment.assign(moment);
        onSelectionChange.dispatch(new WidgetMomentChangeEvent(locationId, myMoment));
    }
}

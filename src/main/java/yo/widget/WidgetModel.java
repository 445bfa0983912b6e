/*
 * Builds one widget's model from its WidgetInfo. A Location is bound to the host model's location
 * manager and set to the info's locationId, then a MomentModel is built over that location. Both
 * are tagged "widget <id>", and dispose releases both.
 */
package yo.widget;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.WeatherIconPicker;

/**
 * What one widget shows: the location of its info and a moment model over it.
 */
public class WidgetModel {
    private WidgetInfo myInfo;
    private Location myLocation;
    private MomentModel myMomentModel;

    public WidgetModel(WidgetInfo info) {
        myInfo = info;
        myLocation = new Location(Host.geti().getModel().getLocationManager(), "widget " + info.id);
        myLocation.setLocationId(info.locationId);
        myMomentModel = new MomentModel(myLocation, "widget " + info.id);
    }

    /**
     * Disposes in reverse order of construction: the moment model was built over the location, so
     * it is disposed first.
     */
    public void dispose() {
        myMomentModel.dispose();
        myLocation.dispose();
    }

    public WidgetInfo getInfo() {
        return myInfo;
    }

    public Location getLocation() {
        return myLocation;
    }

    public MomentModel getMomentModel() {
        return myMomentModel;
    }

    /**
     * The picker comes from the host model on every call, so all widgets share one picker and none
     * is kept here.
     */
    public WeatherIconPicker getWeatherIconPicker() {
        return Host.geti().getModel().getWeatherIconPicker();
    }
}

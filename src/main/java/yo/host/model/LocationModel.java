package yo.host.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * A location of its own, named for its owner, and its moment model; made on the GL thread, so both
 * live there.
 */
public class LocationModel {
    private Location myLocation;
    private MomentModel myMomentModel;

    public LocationModel(String name) {
        myLocation = new Location(Host.geti().getModel().getLocationManager(), name);
        myMomentModel = new MomentModel(myLocation, name + " moment model");
    }

    public void dispose() {
        setWeatherAutoUpdate(false);
        myMomentModel.dispose();
        myLocation.dispose();
    }

    /**
     * Keeps the current weather and the forecast of the location up to date while on.
     */
    public void setWeatherAutoUpdate(boolean value) {
        myLocation.weather.current.setAutoUpdate(value);
        myLocation.weather.forecast.setAutoUpdate(value);
    }

    public Location getLocation() {
        return myLocation;
    }

    public MomentModel getMomentModel() {
        return myMomentModel;
    }
}

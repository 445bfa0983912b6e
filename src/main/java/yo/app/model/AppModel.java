package yo.app.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The main screen's location and its moment model; made on the GL thread, so both live there.
 */
public class AppModel {
    private Location myLocation;
    private MomentModel myMomentModel;

    public AppModel() {
        myLocation = new Location(Host.geti().getModel().getLocationManager(), "App");
        myMomentModel = new MomentModel(myLocation, "App moment model");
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

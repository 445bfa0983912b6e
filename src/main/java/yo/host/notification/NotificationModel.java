/*
 * The constructor binds a new Location to the host's location manager, so Host must have built its
 * model first, and wraps the location in a MomentModel. dispose() frees the moment model before
 * the location it is built on.
 */
package yo.host.notification;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The notification's own location and moment model; the controller points the location at home.
 */
public class NotificationModel {
    private Location myLocation;
    private MomentModel myMomentModel;

    public NotificationModel() {
        myLocation = new Location(Host.geti().getModel().getLocationManager(), "Notification");
        myMomentModel = new MomentModel(myLocation, "Notification moment model");
    }

    public void dispose() {
        myMomentModel.dispose();
        myLocation.dispose();
    }

    public Location getLocation() {
        return myLocation;
    }

    public MomentModel getMomentModel() {
        return myMomentModel;
    }
}

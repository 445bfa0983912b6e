package yo.app.model;

import yo.host.model.LocationModel;

/**
 * The main screen's location and its moment model.
 */
public class AppModel extends LocationModel {
    public AppModel() {
        super("App");
    }
}

package yo.wallpaper.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The wallpaper's location and its moment model; made on the GL thread, so both live there.
 */
public class WallpaperModel {
	private Location myLocation;
	private MomentModel myMomentModel;

	public WallpaperModel() {
		myLocation = new Location(Host.geti().getModel().getLocationManager(), "Wallpaper");
		myMomentModel = new MomentModel(myLocation, "Wallpaper moment model");
	}

	public void dispose() {
		setWeatherAutoUpdate(false);
		myMomentModel.dispose();
		myLocation.dispose();
	}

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

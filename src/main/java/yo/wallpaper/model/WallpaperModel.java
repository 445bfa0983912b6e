package yo.wallpaper.model;

import yo.host.model.LocationModel;

/**
 * The wallpaper's location and its moment model.
 */
public class WallpaperModel extends LocationModel {
	public WallpaperModel() {
		super("Wallpaper");
	}
}

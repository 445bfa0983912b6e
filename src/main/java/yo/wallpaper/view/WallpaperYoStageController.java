/*
 * Builds the wallpaper's YoStage from the engine's moment model, renderer and sound manager plus
 * the inherited width range. It hooks up the engine's accelerometer controller and keeps parallax
 * in step with the wallpaper options.
 */
package yo.wallpaper.view;

import rs.lib.DeviceProfile;

import yo.host.view.YoStageController;
import yo.lib.stage.YoStage;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.options.OptionsWallpaper;

public class WallpaperYoStageController extends YoStageController {

	private Wallpaper.Engine myHost;

	public WallpaperYoStageController(Wallpaper.Engine host) {
		myHost = host;
	}
	

	@Override
	protected YoStage doInit() {
		YoStage stage = new YoStage(myHost.getModel().getMomentModel(), myHost.getView().getStage().renderer, myWidthRange, myHost.getSoundManager());
		stage.name = "YoStage Wallpaper";
		stage.getModel().name = "YoStage Wallpaper";
		stage.getModel().clipDir = "clip";
		stage.getStageModel().appRole = 4;
		// Parallax starts off on TV devices. doReflectOptions sets it from OptionsWallpaper alone,
		// without this TV check.
		stage.setParallaxEnabled(!DeviceProfile.isTv);
		setAccelerometerController(myHost.getController().getAccelerometerController());
		// Stored so doReflectOptions can reach the stage; it stays null until doInit has run.
		myYoStage = stage;
		return stage;
	}

	@Override
	protected void doReflectOptions() {
		myYoStage.setParallaxEnabled(OptionsWallpaper.isParallaxEnabled());
	}
}

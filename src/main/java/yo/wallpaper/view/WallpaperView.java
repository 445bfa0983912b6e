package yo.wallpaper.view;

import rs.lib.pixi.Stage;

import yo.wallpaper.Wallpaper;

/**
 * What the wallpaper shows: the GL view, its stage and, once preloaded, the screen on it.
 */
public class WallpaperView {
	public Wallpaper.Engine.GLView glView;
	public WallpaperScreen screen;

	public WallpaperView(Wallpaper.Engine.GLView glView) {
		this.glView = glView;
	}

	public Stage getStage() {
		return glView.renderer.stage;
	}
}

/*
 * Builds a 50% black plate with the app name in white, padded by 8 dp-scaled pixels on each side.
 * The control takes the plate's size.
 */
package yo.wallpaper.view;

import rs.lib.controls.RsControl;
import rs.lib.font.TextField;
import rs.lib.pixi.Quad;

import yo.app.R;
import yo.wallpaper.Wallpaper;

/**
 * The app's name on a dark plate.
 */
public class WallpaperLogoBox extends RsControl {
	private Quad myPlate = new Quad();
	private TextField myText;
	private float myPadding;

	public WallpaperLogoBox(Wallpaper.Engine engine) {
		myPadding = 8 * engine.getView().getStage().getUiManager().dpiScale;
		myPlate.setColor(0x000000);
		myPlate.setAlpha(0.5f);
		addChild(myPlate);
		myText = new TextField(engine.getView().getStage().getUiManager().theme.getMediumFontStyle());
		myText.setColor(0xffffff);
		myText.setText(engine.getContext().getString(R.string.app_name));
		addChild(myText);
	}

	@Override
	protected void doLayout() {
		myText.setX(myPadding);
		myText.setY(myPadding);
		// The plate wraps the text with padding on all sides. For example, 100 by 20 text at scale
		// 2 gives a 132 by 52 plate.
		myPlate.setSize(myText.getWidth() + 2 * myPadding, myText.getHeight() + 2 * myPadding);
		setSizeInternal(myPlate.getWidth(), myPlate.getHeight());
	}
}

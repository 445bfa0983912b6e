package yo.wallpaper.view;

import rs.lib.android.LaunchBarSizeDetector;
import rs.lib.display.DisplayUtil;

import yo.host.Host;
import yo.lib.ui.inspector.phone.PhoneInspector;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.model.options.OptionsWallpaperInspector;

/**
 * The wallpaper screen. The stage is as wide as the scene in landscape orientation and pans with
 * the home screen pages, or fits the screen when centred; with the shift option it ends above the
 * launch bar, over a black fade. The options add the dark glass, the weather inspector (with a dark
 * fade behind the status bar) and the widgets offer; the free edition shows the logo.
 */
public class DefaultWallpaperScreen extends WallpaperScreen {
	private PhoneInspector myInspector;

	public DefaultWallpaperScreen(Wallpaper.Engine engine) {
		super(engine);
	}

	@Override
	protected void doAfterPreload() {
		myInspector = new PhoneInspector(myEngine.getModel().getMomentModel());
		myLogoBox = new WallpaperLogoBox(myEngine);
		invalidate();
	}

	@Override
	protected void doLayout() {
		if (myHud == null) return;
		float w = getWidth();
		float h = getHeight();
		int margin = (int) (16 * myEngine.getView().getStage().getUiManager().dpiScale);
		int shift = 0;
		if (OptionsWallpaper.isShiftEnabled() && h > w) {
			shift = OptionsWallpaper.getShiftPixels();
			if (shift == -1) shift = Math.max(0, LaunchBarSizeDetector.geti().getPortraitHeight());
		}
		float stageWidth = OptionsWallpaper.isCentered() ? w : Math.max(w, h);
		yostage.setBounds((float) Math.floor(-(stageWidth - w) * myEngine.getController().getOffsetX()), 0, stageWidth, h - shift);

		DisplayUtil.nest(this, myBottomCover, shift > 0, 1);
		myBottomCover.setY(h - shift);
		myBottomCover.setSize(w, shift);

		boolean inspectorVisible = OptionsWallpaperInspector.isVisible();
		DisplayUtil.nest(myHud, myInspector, inspectorVisible);
		if (inspectorVisible) {
			myInspector.apply();
			myInspector.setX(margin);
			myInspector.setY(myStatusBarHeight + margin);
		}
		DisplayUtil.nest(this, requestTopCover(), inspectorVisible, 1);
		myTopCover.setSize(w, myStatusBarHeight + myInspector.getHeight() + 2 * margin);
		DisplayUtil.nest(this, requestDarkGlass(), OptionsWallpaper.isDarkGlass(), 1);
		myDarkGlass.setSize(w, h);

		boolean offerVisible = OptionsWallpaper.isShowWidgetsBox();
		if (offerVisible && myWidgetsOfferBox == null) {
			myWidgetsOfferBox = new WallpaperWidgetsOfferBox(myEngine);
			myHud.addChild(myWidgetsOfferBox);
		}
		if (!offerVisible && myWidgetsOfferBox != null) {
			myHud.removeChild(myWidgetsOfferBox);
			myWidgetsOfferBox.dispose();
			myWidgetsOfferBox = null;
		}
		if (myWidgetsOfferBox != null) {
			myWidgetsOfferBox.apply();
			myWidgetsOfferBox.setX((float) Math.floor((w - myWidgetsOfferBox.getWidth()) / 2));
			myWidgetsOfferBox.setY((float) Math.floor((h - myWidgetsOfferBox.getHeight()) / 2));
		}

		mySelectionIndicator.apply();
		mySelectionIndicator.setX((float) Math.floor((w - mySelectionIndicator.getWidth()) / 2));
		mySelectionIndicator.setY(h - shift - margin - mySelectionIndicator.getHeight());

		boolean logoVisible = Host.geti().getModel().getLicenseManager().isFree();
		DisplayUtil.nest(myHud, myLogoBox, logoVisible);
		myLogoBox.apply();
		myLogoBox.setX(w - margin - myLogoBox.getWidth());
		myLogoBox.setY(myStatusBarHeight + margin);
	}
}

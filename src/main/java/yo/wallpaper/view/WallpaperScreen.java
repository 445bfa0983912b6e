/*
 * Base view for the wallpaper: a box that holds the YoStage and, above it, a HUD control carrying
 * the selection indicator, plus lazily built cover and dark-glass quads for subclasses. The
 * constructor only prepares the bottom cover. The stage and HUD are added in afterPreload, which
 * must run after yostage is assigned; it then lets the subclass add its own content before
 * flushing deferred work.
 */
package yo.wallpaper.view;

import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsBox;
import rs.lib.pixi.Quad;
import rs.lib.ui.RsUiUtil;

import yo.lib.stage.YoStage;
import yo.wallpaper.Wallpaper;

public abstract class WallpaperScreen  extends RsBox {
	public YoStage yostage;
    protected Quad myBottomCover;
    protected Quad myTopCover;
	protected int myStatusBarHeight;
	protected Quad myDarkGlass;
	protected WallpaperSelectionIndicator mySelectionIndicator;
	
	protected RsControl myHud;
	protected WallpaperLogoBox myLogoBox;
	protected Wallpaper.Engine myEngine;
	protected WallpaperWidgetsOfferBox myWidgetsOfferBox;
			
	public WallpaperScreen(Wallpaper.Engine engine) {
		this.myEngine = engine;
		this.myBottomCover = new Quad();
		this.myBottomCover.name = "bottom_cover";
		myBottomCover.setVertexColor24(0, 0x0);
		myBottomCover.setVertexColor24(1, 0x0);
		myBottomCover.setVertexColor24(2, 0xff000000);
		myBottomCover.setVertexColor24(3, 0xff000000);
	}
	
	protected abstract void doAfterPreload();
	
	/**
	 * Order matters here. The stage is added before the HUD, so the HUD sits above it in child
	 * order. The deferrer is applied last, so work queued by doAfterPreload runs once the whole
	 * tree exists.
	 */
	public void afterPreload() {
		myStatusBarHeight = RsUiUtil.findStatusBarHeight(RsSystemContext.geti().getContext());
		addChild(yostage);
		myHud = new RsControl();
		addChild(myHud);
		mySelectionIndicator = new WallpaperSelectionIndicator(this);
		DisplayUtil.nest(myHud, mySelectionIndicator, true);
		doAfterPreload();
		getThreadController().getDeferrer().apply();
	}

	@Override
	protected void doBeforeChildrenDispose() {
	}

	/**
	 * Built on the first request and reused after that. It is only returned, so callers must add
	 * it to the display tree themselves.
	 */
	protected Quad requestTopCover () {
		if (myTopCover == null) {
			myTopCover = new Quad();
			myTopCover.name = "top_cover";
			myTopCover.setVertexColor24(0, 0x80000000);
			myTopCover.setVertexColor24(1, 0x80000000);
			myTopCover.setVertexColor24(2, 0x0);
			myTopCover.setVertexColor24(3, 0x0);
			
		}
		return myTopCover;
	}
	
	/**
	 * Same lazy pattern as the top cover. All four vertices share one color value, so the glass is
	 * a uniform tint.
	 */
	protected Quad requestDarkGlass () {
		if (myDarkGlass == null) {
			myDarkGlass = new Quad();
			myDarkGlass.name = "darkGlass";
			myDarkGlass.setVertexColor24(0, 0x60000000);
			myDarkGlass.setVertexColor24(1, 0x60000000);
			myDarkGlass.setVertexColor24(2, 0x60000000);
			myDarkGlass.setVertexColor24(3, 0x60000000);
		}
		return myDarkGlass;
	}

	public Wallpaper.Engine getEngine() {
		return myEngine;
	}
}

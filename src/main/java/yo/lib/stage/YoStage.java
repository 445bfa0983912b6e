/*
 * Acts as the root display box of the weather stage. It owns the stage model, the shared textures
 * and an optional sound pool, and it holds a landscape container, a sun glow box and, after
 * init(), a cover box. selectLandscape swaps the displayed landscape and falls back to a cached
 * stub sky landscape when given null or when attaching fails, then dispatches onLandscapeChange.
 * doLayout fits the landscape to the stage size, centers it vertically, and uses the visible
 * overlap as both the cover box bounds and the clip rectangle. The constructor must be followed by
 * init() before the cover box and sky exist.
 */
package yo.lib.stage;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.display.RsBox;
import rs.lib.event.Signal;
import rs.lib.font.FontStyle;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Rectangle;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.RsUtil;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.cover.CoverBox;
import yo.lib.stage.landscape.ILandscapeHost;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.SkyLandscape;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.sky.ClassicSky;
import yo.lib.stage.sky.space.SunGlowBox;

public final class YoStage extends RsBox implements ILandscapeHost {

    /**
     * Dispatched with a null argument both when the landscape changes and when the landscape error
     * changes.
     */
    public Signal onLandscapeChange = new Signal();
    public FontStyle smallFontStyle;
    public FontStyle mediumFontStyle;
    private Exception myLandscapeError;
    private YoStageModel myModel;
    private YoStageTextures myTextures;
    private Landscape myLandscape;
    private SkyLandscape myStubLandscape;
    private RsBox myLandscapeContainer;
    private boolean myIsParallaxEnabled = false;
    private Point myParallaxRotation = new Point(0, 0);
    private float myScrollXRatio = 0.5f;
    public int myHudDisclosureY = 0;
    private Range myWidthRange = null;
    private ClassicSky myClassicSky;
    private SunGlowBox mySunGlowBox;
    private CoverBox myCoverBox;
    private PixiRenderer myRenderer;
    private RsSoundPool mySoundPool;

    public YoStage(MomentModel momentModel, PixiRenderer renderer, Range widthRange, RsSoundManager soundManager) {
        D.logLiveButton("YoStage");
        myModel = new YoStageModel(momentModel, soundManager);
        myRenderer = renderer;
        myTextures = new YoStageTextures(renderer);
        myWidthRange = widthRange;
        myLandscapeContainer = new RsBox();
        // Children are added in this order, and the cover box that init() adds goes after both.
        addChild(myLandscapeContainer);
        mySunGlowBox = new SunGlowBox(this);
        addChild(mySunGlowBox);
        // With no sound manager there is no pool, and getSoundPool() returns null.
        if (soundManager != null) {
            mySoundPool = new RsSoundPool(soundManager);
        }
    }

    public void init() {
        // The cover box exists only from here on, so doLayout checks it for null.
        myCoverBox = new CoverBox(this);
        addChild(myCoverBox);
        getClassicSky().init();
        getSunGlowBox().init();
    }

    @Override
    public final void doDispose() {
        // A stage disposed before any landscape was selected has none to detach. The landscape
        // model is cleared before the stage model is disposed.
        if (myLandscape != null) myLandscape.detach();
        myLandscape = null;
        mySunGlowBox = null;
        myCoverBox = null;
        myModel.setLandscapeModel(null);
        myModel.dispose();
        myModel = null;
        myTextures.dispose();
        myTextures = null;
        myRenderer = null;
        if (mySoundPool != null) {
            mySoundPool.dispose();
            mySoundPool = null;
        }
    }

    @Override
    protected void doContentPlay(boolean value) {
        myModel.setPlay(value);
        if (myLandscape != null) {
            myLandscape.setPlay(value);
        }
    }

    @Override
    protected void doContentVisible(boolean value) {
        if (value) {
            invalidate();
        }
    }

    @Override
    protected void doLayout() {
        if (myLandscape == null) {
            D.severe("LandscapeHost.doLayout(), landscape missing");
            return;
        }
        // A hidden stage skips layout; doContentVisible invalidates when the stage becomes
        // visible, so the layout runs then.
        if (!isContentVisible()) return;
        myLandscape.setViewport((int) myWidth, (int) myHeight);
        myLandscape.apply();
        // A shorter landscape is centered vertically: with a stage height of 800 and a landscape
        // height of 600, y = 400 - 300 = 100.
        if (myLandscape.getHeight() < myHeight) {
            myLandscape.setY(myHeight / 2 - myLandscape.getHeight() / 2);
        } else {
            myLandscape.setY(0);
        }
        reflectScrollAndParallaxToLandscape();
        // The overlap of the stage rectangle and the landscape bounds; when it is null the cover
        // box keeps its old bounds and setClipRect receives null.
        Rectangle i = new Rectangle(0, 0, myWidth, myHeight).intersection(new Rectangle(myLandscape.getX(), myLandscape.getY(), myLandscape.getWidth(), myLandscape.getHeight()));
        if (myCoverBox != null && i != null) {
            myCoverBox.setBounds2(i);
        }
        setClipRect(i);
    }

    public void selectLandscape(Landscape l) {
        if (l == null) {
            l = getStubLandscape();
        }
        // Selecting the current landscape again, including the stub for repeated nulls, does
        // nothing and dispatches no event.
        if (myLandscape == l) return;
        if (myLandscape != null) {
            myLandscapeContainer.removeChild(myLandscape);
            try {
                // The stub is only detached, because getStubLandscape caches it for reuse; other
                // landscapes are detached and disposed. Errors are reported through D.crash and
                // the switch continues.
                if (myLandscape == getStubLandscape()) {
                    getStubLandscape().detach();
                } else {
                    myLandscape.detach();
                    myLandscape.dispose();
                }
            } catch (Exception e) {
                D.crash("YoStage, landscape.detach(), error..." + e + ", stack trace...\n" + RsUtil.formatStackTrace(e));
            }
        }
        // If attach throws, a non-stub landscape is cleaned up and the stub is attached in its
        // place through the one-argument attach, which is not wrapped in a try.
        try {
            l.attach(this, l.info);
        } catch (Exception e) {
            D.crash("YoStage, landscape.attach(), error..." + e + ", stack trace...\n" + RsUtil.formatStackTrace(e));
            if (l != getStubLandscape()) {
                try {
                    l.detach();
                    l.dispose();
                } catch (Exception e2) {
                    D.crash("YoStage, landscape.detach(), error..." + e2 + ", stack trace...\n" + RsUtil.formatStackTrace(e2));
                }
            }
            l = getStubLandscape();
            l.attach(this);
        }
        myLandscape = l;
        myModel.setLandscapeModel(l);
        // The new landscape picks up the stage's current play state at once.
        myLandscape.setPlay(myIsContentPlay);
        myLandscapeContainer.addChild(l);
        onLandscapeChange.dispatch(null);
        if (isContentVisible()) {
            invalidate();
            apply();
        }
    }

    public void setLandscapeError(Exception e) {
        // Listeners are notified only when the error differs under RsUtil.equal, so setting the
        // same error twice fires once.
        if (!RsUtil.equal(myLandscapeError, e)) {
            myLandscapeError = e;
            onLandscapeChange.dispatch(null);
        }
    }

    public Exception getLandscapeError() {
        return myLandscapeError;
    }

    @Override
    public YoStageModel getStageModel() {
        return myModel;
    }

    @Override
    public ClassicSky getClassicSky() {
        // Created lazily from the model's sky model; init() triggers the first creation.
        if (myClassicSky == null) {
            myClassicSky = new ClassicSky(this, myModel.getSkyModel());
        }
        return myClassicSky;
    }

    public SunGlowBox getSunGlowBox() {
        return mySunGlowBox;
    }

    public Landscape getLandscape() {
        return myLandscape;
    }

    public void setParallaxEnabled(boolean b) {
        if (myIsParallaxEnabled != b) {
            myIsParallaxEnabled = b;
        }
    }

    public boolean isParallaxEnabled() {
        return myIsParallaxEnabled;
    }

    public void setParallaxRotation(float parallaxRotationX, float parallaxRotationY) {
        if (myParallaxRotation.x != parallaxRotationX || myParallaxRotation.y != parallaxRotationY) {
            myParallaxRotation.x = parallaxRotationX;
            myParallaxRotation.y = parallaxRotationY;
            reflectScrollAndParallaxToLandscape();
        }
    }

    private void reflectScrollAndParallaxToLandscape() {
        // Skipped until a landscape with a nonzero width exists; doLayout calls this again after
        // apply(), so the rotation is pushed once the size is known.
        if (myLandscape == null || myLandscape.getWidth() == 0) return;
        myLandscape.setParallaxRotation(myParallaxRotation.x, myParallaxRotation.y);
    }

    /**
     * Built on first use and kept for the stage's lifetime, so every fallback reuses the same
     * instance.
     */
    public SkyLandscape getStubLandscape() {
        if (myStubLandscape == null) {
            myStubLandscape = new SkyLandscape(this);
        }
        return myStubLandscape;
    }

    public CoverBox getCoverBox() {
        return myCoverBox;
    }

    public PixiRenderer getRenderer() {
        return myRenderer;
    }

    public YoStageTextures getTextures() {
        return myTextures;
    }

    public YoStageModel getModel() {
        return myModel;
    }

    public Range getWidthRange() {
        return myWidthRange;
    }

    public void setHudDisclosureY(int y) {
        myHudDisclosureY = y;
    }

    public int getHudDisclosureY() {
        return myHudDisclosureY;
    }

    public RsSoundPool getSoundPool() {
        return mySoundPool;
    }
}

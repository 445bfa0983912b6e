package rs.lib.pixi;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import rs.lib.color.CtvUtil;
import rs.lib.controls.RsControl;
import rs.lib.controls.UiManager;
import rs.lib.event.Signal;
import rs.lib.font.FontAtlas;
import rs.lib.time.Ticker;

/**
 * Root of a renderer's display list: its size is the surface size. Each frame it ticks its ticker
 * (the frame clock of animations) and validates the controls that were invalidated.
 */
public class Stage extends DisplayObjectContainer {
    private static final ThreadLocal<Stage> ourThreadInstance = new ThreadLocal<Stage>();

    /**
     * The stage of the current (GL) thread, null on other threads.
     */
    public static Stage getThreadInstance() {
        return ourThreadInstance.get();
    }

    public final PixiRenderer renderer;
    public final Signal onResize = new Signal();
    public final Ticker ticker = new Ticker();
    /** Scratch colour transform vectors of this thread. */
    public final float[] v = CtvUtil.createVector();
    public final float[] v1 = CtvUtil.createVector();
    public final float[] v2 = CtvUtil.createVector();

    private float myWidth;
    private float myHeight;
    private int myBackgroundColor;
    private final UiManager myUiManager = new UiManager();
    private final FontAtlas myFontAtlas = new FontAtlas();
    private final InteractionManager myInteractionManager = new InteractionManager(this);
    private final LinkedHashSet<RsControl> myInvalidControls = new LinkedHashSet<RsControl>();

    public Stage(PixiRenderer renderer) {
        this.renderer = renderer;
        stage = this;
    }

    void attachToThread() {
        ourThreadInstance.set(this);
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public void setSize(float width, float height) {
        if (myWidth == width && myHeight == height) return;
        myWidth = width;
        myHeight = height;
        onResize.dispatch(null);
    }

    public boolean isPortraitOrientation() {
        return myHeight > myWidth;
    }

    public int getBackgroundColor() {
        return myBackgroundColor;
    }

    public void setBackgroundColor(int rgb) {
        myBackgroundColor = rgb;
    }

    public UiManager getUiManager() {
        return myUiManager;
    }

    public FontAtlas getFontAtlas() {
        return myFontAtlas;
    }

    /**
     * Routes the view's touches; call it on the GL thread.
     */
    public InteractionManager getInteractionManager() {
        return myInteractionManager;
    }

    /**
     * Called by RsControl.invalidate() for a control on this stage.
     */
    public void invalidateControl(RsControl control) {
        myInvalidControls.add(control);
    }

    /**
     * One frame: ticks the ticker, then validates invalid controls (those a layout invalidates too).
     */
    public void tick() {
        ticker.tick();
        for (int pass = 0; pass < 10 && !myInvalidControls.isEmpty(); pass++) {
            ArrayList<RsControl> list = new ArrayList<RsControl>(myInvalidControls);
            myInvalidControls.clear();
            for (int i = 0; i < list.size(); i++) {
                RsControl c = list.get(i);
                if (c.stage == this && !c.isDisposed()) c.validate();
            }
        }
    }
}

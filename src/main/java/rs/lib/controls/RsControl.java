package rs.lib.controls;

import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Stage;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * UI control with a lazy layout: invalidate() marks it, validate() runs doLayout() once; the stage
 * validates invalid controls on each frame. init() runs doInit() once, dispose() runs doDispose() once.
 * Its touch box is at least minTouchWidth x minTouchHeight, centred on it.
 */
public class RsControl extends DisplayObjectContainer {
    public float minTouchWidth;
    public float minTouchHeight;
    public final Signal onResize = new Signal();
    public final Signal onVisibleChange = new Signal();

    protected float myWidth;
    protected float myHeight;
    /** Size set from outside, NaN when the control sizes itself. */
    protected float myExplicitWidth = Float.NaN;
    protected float myExplicitHeight = Float.NaN;
    protected boolean myWasResized;
    protected boolean myIsInitialized;

    protected boolean myIsFocusable;
    protected boolean myIsFocused;
    private boolean myIsValid = false;
    private boolean myIsValidating = false;

    public void init() {
        if (myIsInitialized) return;
        myIsInitialized = true;
        doInit();
    }

    protected void doInit() {
    }

    public void invalidate() {
        if (myIsValidating) return;
        myIsValid = false;
        if (stage != null) stage.invalidateControl(this);
    }

    public boolean isValid() {
        return myIsValid;
    }

    public void validate() {
        if (myIsValid || myIsDisposed) return;
        myIsValidating = true;
        try {
            doLayout();
        } finally {
            myIsValidating = false;
        }
        myIsValid = true;
        myWasResized = false;
    }

    protected void doLayout() {
    }

    /**
     * Lays out now if invalid.
     */
    public void apply() {
        validate();
    }

    public void setFocusable(boolean value) {
        myIsFocusable = value;
        if (!value) setFocused(false);
    }

    public boolean isFocused() {
        return myIsFocused;
    }

    /**
     * Focus for d-pad navigation; only a focusable control takes it.
     */
    public void setFocused(boolean value) {
        value = value && myIsFocusable;
        if (myIsFocused == value) return;
        myIsFocused = value;
        invalidate();
    }

    @Override
    protected void doStageAdded() {
        if (!myIsValid) stage.invalidateControl(this);
    }

    public IThreadController getThreadController() {
        if (stage != null && stage.renderer != null) return stage.renderer.getThreadController();
        return RsThreadManager.getCurrentThreadController();
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public void setWidth(float value) {
        myExplicitWidth = value;
        setSizeInternal(value, myHeight);
    }

    public void setHeight(float value) {
        myExplicitHeight = value;
        setSizeInternal(myWidth, value);
    }

    public void setSize(float width, float height) {
        myExplicitWidth = width;
        myExplicitHeight = height;
        setSizeInternal(width, height);
    }

    /**
     * The actual size; a self-sizing control calls it from doLayout() with its measured size.
     */
    protected void setSizeInternal(float width, float height) {
        if (width == myWidth && height == myHeight) return;
        myWidth = width;
        myHeight = height;
        myWasResized = true;
        invalidate();
        invalidateParent();
        onResize.dispatch(null);
    }

    /**
     * A parent control lays its children out again when one of them changes size or visibility.
     */
    protected void invalidateParent() {
        if (parent instanceof RsControl) ((RsControl) parent).invalidate();
    }

    @Override
    public void setVisible(boolean value) {
        if (value == isVisible()) return;
        super.setVisible(value);
        invalidateParent();
        onVisibleChange.dispatch(null);
    }

    /**
     * The hit area, else the control's box grown to the minimal touch size.
     */
    @Override
    public boolean hitTest(float x, float y) {
        if (hitArea != null) return hitArea.contains(x, y);
        float dx = Math.max(0, (minTouchWidth - myWidth) / 2);
        float dy = Math.max(0, (minTouchHeight - myHeight) / 2);
        return x >= -dx && y >= -dy && x < myWidth + dx && y < myHeight + dy;
    }
}

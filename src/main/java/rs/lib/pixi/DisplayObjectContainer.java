package rs.lib.pixi;

import java.util.ArrayList;

import rs.lib.event.Signal;

/**
 * Display object with children, drawn back (index 0) to front. An interactive container receives
 * RsMotionEvents through onMotion (see InteractionManager).
 */
public class DisplayObjectContainer extends DisplayObject {
    public final ArrayList<DisplayObject> children = new ArrayList<DisplayObject>();
    public final Signal onMotion = new Signal();
    /** Whether the last touch was over this container or a visible descendant; set by InteractionManager. */
    public boolean myHit;

    private boolean myIsInteractive;
    private Rectangle myClipRect;

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        if (stage != null) child.setStage(stage);
    }

    public void removeChild(DisplayObject child) {
        if (!children.remove(child)) return;
        child.parent = null;
        child.setStage(null);
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    public DisplayObject getChildByName(String name) {
        for (int i = 0; i < children.size(); i++) {
            DisplayObject child = children.get(i);
            if (name.equals(child.name)) return child;
        }
        return null;
    }

    @Override
    void setStage(Stage s) {
        super.setStage(s);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setStage(s);
        }
    }

    /**
     * Disposes the children first, then this container.
     */
    @Override
    public void dispose() {
        if (myIsDisposed) return;
        doBeforeChildrenDispose();
        Object[] list = children.toArray();
        for (Object child : list) {
            ((DisplayObject) child).dispose();
        }
        super.dispose();
    }

    protected void doBeforeChildrenDispose() {
    }

    public boolean isInteractive() {
        return myIsInteractive;
    }

    public void setInteractive(boolean value) {
        myIsInteractive = value;
    }

    public Rectangle getClipRect() {
        return myClipRect;
    }

    /**
     * Clips drawing of the children to the rectangle in local coordinates; null for none.
     */
    public void setClipRect(Rectangle r) {
        myClipRect = r;
    }
}

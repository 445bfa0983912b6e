package rs.lib.actor;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;

/**
 * Display object around a content container (usually built from a symbol). doAdded() runs when it
 * joins the stage; an autodispose actor is disposed when it leaves the stage.
 */
public class Actor2d extends DisplayObjectContainer {
    public boolean autodispose;

    private DisplayObjectContainer myContainer;

    public Actor2d(DisplayObject content) {
        if (content instanceof DisplayObjectContainer) {
            myContainer = (DisplayObjectContainer) content;
        } else {
            myContainer = new DisplayObjectContainer();
            if (content != null) myContainer.addChild(content);
        }
        addChild(myContainer);
    }

    public DisplayObjectContainer getContainer() {
        return myContainer;
    }

    /**
     * The hit area: the content bounds grown around their centre to at least width x height.
     */
    public void autoSizeAndHitArea(int width, int height) {
        Rectangle b = DisplayUtil.findBounds(myContainer);
        if (b == null) b = new Rectangle();
        float w = Math.max(b.width, width);
        float h = Math.max(b.height, height);
        hitArea = new Rectangle(b.x + b.width / 2 - w / 2, b.y + b.height / 2 - h / 2, w, h);
    }

    @Override
    protected void doStageAdded() {
        doAdded();
    }

    @Override
    protected void doStageRemoved() {
        if (autodispose) dispose();
    }

    protected void doAdded() {
    }
}

package rs.lib.controls.layout;

import java.util.ArrayList;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Size;

/**
 * Places the visible children of a flow container in a row or a column, with paddings and a gap;
 * align codes: TOP 1, MIDDLE 2, BOTTOM 3, LEFT 4, CENTER 5, RIGHT 6.
 */
public abstract class FlowLayout {
    public static final int TOP = 1;
    public static final int MIDDLE = 2;
    public static final int BOTTOM = 3;
    public static final int LEFT = 4;
    public static final int CENTER = 5;
    public static final int RIGHT = 6;

    /** Mirror the order in a right-to-left locale. */
    public boolean supportsRtl;

    protected float myGap;
    protected float myPaddingLeft;
    protected float myPaddingRight;
    protected float myPaddingTop;
    protected float myPaddingBottom;

    /**
     * Places the children; width/height NaN = size to the content. out gets the container size.
     */
    public abstract void layout(DisplayObjectContainer container, float width, float height, boolean rtl, Size out);

    protected ArrayList<DisplayObject> findItems(DisplayObjectContainer container, float[] widths, float[] heights) {
        ArrayList<DisplayObject> items = new ArrayList<DisplayObject>();
        for (int i = 0; i < container.children.size(); i++) {
            DisplayObject dob = container.children.get(i);
            if (!dob.isVisible()) continue;
            widths[items.size()] = DisplayUtil.hackGetWidth(dob);
            heights[items.size()] = DisplayUtil.hackGetHeight(dob);
            items.add(dob);
        }
        return items;
    }

    protected float align(int code, float start, float space, float size) {
        if (code == MIDDLE || code == CENTER) return start + (space - size) / 2;
        if (code == BOTTOM || code == RIGHT) return start + space - size;
        return start;
    }

    public void setGap(float value) {
        myGap = value;
    }

    public float getGap() {
        return myGap;
    }

    public float getPaddingLeft() {
        return myPaddingLeft;
    }

    public void setPaddingLeft(float value) {
        myPaddingLeft = value;
    }

    public void setPaddingRight(float value) {
        myPaddingRight = value;
    }

    public void setPaddingTop(float value) {
        myPaddingTop = value;
    }

    public void setPaddingBottom(float value) {
        myPaddingBottom = value;
    }
}

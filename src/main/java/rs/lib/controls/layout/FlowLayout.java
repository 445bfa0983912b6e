/*
 * Positions the visible children of a container along one axis, one after another with a gap
 * between neighbours, and aligns each across that axis inside the paddings. layout first measures
 * the children through findItems, sums their lengths and takes the greatest depth. It then derives
 * the container size unless one is given, and finally sets each child's x and y. The constructor
 * fixes the direction, and subclasses may change the cross alignment code.
 */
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

    /** Children follow one another along x (a row) when true, else along y (a column). */
    private final boolean myIsHorizontal;
    /** The align code across the flow. */
    protected int myAlign;

    protected FlowLayout(boolean horizontal, int align) {
        myIsHorizontal = horizontal;
        myAlign = align;
    }

    /**
     * Places the children; width/height NaN = size to the content. out gets the container size.
     */
    public void layout(DisplayObjectContainer container, float width, float height, boolean rtl, Size out) {
        // The arrays are sized for all children, but findItems fills only the first items.size()
        // slots, in the order of the visible children.
        int n = container.children.size();
        float[] widths = new float[n];
        float[] heights = new float[n];
        ArrayList<DisplayObject> items = findItems(container, widths, heights);
        // Lengths run along the flow and depths across it, so one loop serves both rows and
        // columns.
        float[] lengths = myIsHorizontal ? widths : heights;
        float[] depths = myIsHorizontal ? heights : widths;
        float contentLength = 0;
        float contentDepth = 0;
        for (int i = 0; i < items.size(); i++) {
            // The gap goes only between neighbours: three items of 10, 20 and 30 with gap 5 give a
            // length of 70.
            contentLength += lengths[i] + (i == 0 ? 0 : myGap);
            contentDepth = Math.max(contentDepth, depths[i]);
        }
        // The content size gets the paddings added; a given width or height is used as is, even
        // when it is smaller than the content.
        out.width = Float.isNaN(width) ? myPaddingLeft + (myIsHorizontal ? contentLength : contentDepth) + myPaddingRight : width;
        out.height = Float.isNaN(height) ? myPaddingTop + (myIsHorizontal ? contentDepth : contentLength) + myPaddingBottom : height;
        float position = myIsHorizontal ? myPaddingLeft : myPaddingTop;
        for (int i = 0; i < items.size(); i++) {
            DisplayObject dob = items.get(i);
            // Across the flow, each child is aligned in the space left by the paddings; along the
            // flow, it takes the running position.
            float x = myIsHorizontal ? position : align(myAlign, myPaddingLeft, out.width - myPaddingLeft - myPaddingRight, widths[i]);
            float y = myIsHorizontal ? align(myAlign, myPaddingTop, out.height - myPaddingTop - myPaddingBottom, heights[i]) : position;
            // Mirroring flips x around the container width, so in a 100 wide row a child at x 10
            // with width 20 lands at 70.
            dob.setX(rtl && supportsRtl ? out.width - x - widths[i] : x);
            dob.setY(y);
            position += lengths[i] + myGap;
        }
    }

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
        // With start 8, space 100 and size 20: MIDDLE or CENTER gives 48, BOTTOM or RIGHT gives
        // 88, and any other code gives 8.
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

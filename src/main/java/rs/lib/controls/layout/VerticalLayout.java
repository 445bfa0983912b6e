package rs.lib.controls.layout;

import java.util.ArrayList;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Size;

/**
 * Column from the top, children aligned horizontally (mirrored in a right-to-left locale).
 */
public class VerticalLayout extends FlowLayout {
    private int myHorizontalAlign = LEFT;

    public void setHorizontalAlign(int value) {
        myHorizontalAlign = value;
    }

    @Override
    public void layout(DisplayObjectContainer container, float width, float height, boolean rtl, Size out) {
        int n = container.children.size();
        float[] widths = new float[n];
        float[] heights = new float[n];
        ArrayList<DisplayObject> items = findItems(container, widths, heights);
        float contentWidth = 0;
        float contentHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            contentHeight += heights[i] + (i == 0 ? 0 : myGap);
            contentWidth = Math.max(contentWidth, widths[i]);
        }
        out.width = Float.isNaN(width) ? myPaddingLeft + contentWidth + myPaddingRight : width;
        out.height = Float.isNaN(height) ? myPaddingTop + contentHeight + myPaddingBottom : height;
        float y = myPaddingTop;
        float space = out.width - myPaddingLeft - myPaddingRight;
        for (int i = 0; i < items.size(); i++) {
            DisplayObject dob = items.get(i);
            float x = align(myHorizontalAlign, myPaddingLeft, space, widths[i]);
            dob.setX(rtl && supportsRtl ? out.width - x - widths[i] : x);
            dob.setY(y);
            y += heights[i] + myGap;
        }
    }
}

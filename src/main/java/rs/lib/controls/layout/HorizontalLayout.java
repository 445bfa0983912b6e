package rs.lib.controls.layout;

import java.util.ArrayList;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Size;

/**
 * Row from the left (from the right when mirrored), children aligned vertically.
 */
public class HorizontalLayout extends FlowLayout {
    private int myVerticalAlign = TOP;

    public void setVerticalAlign(int value) {
        myVerticalAlign = value;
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
            contentWidth += widths[i] + (i == 0 ? 0 : myGap);
            contentHeight = Math.max(contentHeight, heights[i]);
        }
        out.width = Float.isNaN(width) ? myPaddingLeft + contentWidth + myPaddingRight : width;
        out.height = Float.isNaN(height) ? myPaddingTop + contentHeight + myPaddingBottom : height;
        float x = myPaddingLeft;
        float space = out.height - myPaddingTop - myPaddingBottom;
        for (int i = 0; i < items.size(); i++) {
            DisplayObject dob = items.get(i);
            dob.setX(rtl && supportsRtl ? out.width - x - widths[i] : x);
            dob.setY(align(myVerticalAlign, myPaddingTop, space, heights[i]));
            x += widths[i] + myGap;
        }
    }
}

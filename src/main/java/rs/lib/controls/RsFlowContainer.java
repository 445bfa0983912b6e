/*
 * Holds children whose positions come from a FlowLayout. Adding or removing a child invalidates
 * the control, and doLayout then lets the layout place the children and takes back the size it
 * reports.
 */
package rs.lib.controls;

import rs.lib.controls.layout.FlowLayout;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Size;

/**
 * Control whose children are placed by its layout; it sizes itself to them unless a size is set.
 */
public class RsFlowContainer extends RsControl {
    private FlowLayout myLayout;
    private final Size myTempSize = new Size();

    public RsFlowContainer(FlowLayout layout) {
        myLayout = layout;
    }

    public FlowLayout getLayout() {
        return myLayout;
    }

    @Override
    public void addChildAt(DisplayObject child, int index) {
        super.addChildAt(child, index);
        invalidate();
    }

    @Override
    public void removeChild(DisplayObject child) {
        super.removeChild(child);
        invalidate();
    }

    @Override
    protected void doLayout() {
        // myTempSize is reused on every pass. A NaN explicit width or height asks the layout for
        // the content size in that dimension.
        myLayout.layout(this, myExplicitWidth, myExplicitHeight, RsLocale.rtl, myTempSize);
        setSizeInternal(myTempSize.width, myTempSize.height);
    }
}

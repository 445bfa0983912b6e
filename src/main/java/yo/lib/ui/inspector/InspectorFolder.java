/*
 * Places the indicator at the top right and, while the phase is above zero, the inspector below
 * it. The inspector fades in by the phase, and the folder's height grows in proportion. The tap
 * handler toggles the phase and invalidates every ancestor control, so the surrounding layout
 * adapts to the new height.
 */
package yo.lib.ui.inspector;

import rs.lib.controls.RsControl;
import rs.lib.display.TapListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;

import yo.lib.ui.TemperatureIndicator;

/**
 * The temperature indicator (at the right edge: the screen puts the time at the left) with the weather
 * inspector folded below it. The phase runs from 0 (closed: the indicator only) to 1 (open); a tap on
 * an expandable indicator opens or closes the folder.
 */
public class InspectorFolder extends RsControl {
    private RsControl myInspector;
    private TemperatureIndicator myIndicator;
    private TapListener myTapListener = new TapListener();
    private float myPhase = 0;
    private int myStageHorizontalMargin = 0;

    public InspectorFolder(RsControl inspector, TemperatureIndicator indicator) {
        myInspector = inspector;
        myIndicator = indicator;
        addChild(indicator);
        addChild(inspector);
        myTapListener.add(indicator, new TapListener.Handler() {
            @Override
            public void handle(RsMotionEvent e) {
                if (!myIndicator.isExpandable()) return;
                // Any phase above zero counts as open, so a tap while half open closes the folder.
                setPhase(isOpen() ? 0 : 1);
                // the screen lays out around the folder
                for (DisplayObjectContainer p = parent; p != null; p = p.parent) {
                    if (p instanceof RsControl) ((RsControl) p).invalidate();
                }
            }
        });
    }

    public boolean isOpen() {
        return myPhase > 0;
    }

    public float getPhase() {
        return myPhase;
    }

    public void setPhase(float phase) {
        myPhase = phase;
        invalidate();
    }

    /**
     * This inset applies on both sides of the inspector and on the right of the indicator.
     */
    public void setStageHorizontalMargin(int margin) {
        myStageHorizontalMargin = margin;
        invalidate();
    }

    public void wasRotated() {
        myInspector.invalidate();
        myIndicator.invalidate();
        invalidate();
    }

    @Override
    public void setInteractive(boolean value) {
        super.setInteractive(value);
        myInspector.setInteractive(value);
    }

    @Override
    protected void doDispose() {
        myTapListener.remove();
    }

    @Override
    protected void doLayout() {
        float margin = myStageHorizontalMargin;
        // The indicator is validated first so its width and height are final before it is
        // positioned.
        myIndicator.validate();
        myIndicator.setX(getWidth() - margin - myIndicator.getWidth());
        myIndicator.setY(0);
        float h = myIndicator.getHeight();
        myInspector.setVisible(myPhase > 0);
        if (myPhase > 0) {
            // The width is set before validate so the inspector's height matches that width.
            myInspector.setWidth(getWidth() - 2 * margin);
            myInspector.validate();
            myInspector.setX(margin);
            myInspector.setY(h + margin);
            myInspector.setAlpha(myPhase);
            // The height grows linearly with the phase. An indicator of 40, margin 8, inspector of
            // 100 and phase 0.5 give 40 + 54 = 94.
            h += (margin + myInspector.getHeight()) * myPhase;
        }
        setSizeInternal(getWidth(), h);
    }
}

package rs.lib.controls.layout;

/**
 * Row from the left (from the right when mirrored), children aligned vertically.
 */
public class HorizontalLayout extends FlowLayout {
    public HorizontalLayout() {
        super(true, TOP);
    }

    public void setVerticalAlign(int value) {
        myAlign = value;
    }
}

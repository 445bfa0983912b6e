package rs.lib.controls.layout;

/**
 * Column from the top, children aligned horizontally (mirrored in a right-to-left locale).
 */
public class VerticalLayout extends FlowLayout {
    public VerticalLayout() {
        super(false, LEFT);
    }

    public void setHorizontalAlign(int value) {
        myAlign = value;
    }
}

package rs.lib.controls;

import rs.lib.event.Signal;

/**
 * A stage y line (-1 = none) below which the landscape makes HUD text hard to read.
 */
public class HudReadConflict {
    public final Signal onChange = new Signal();
    private int myGlobalY = -1;

    public int getGlobalY() {
        return myGlobalY;
    }

    public void setGlobalY(int value) {
        if (myGlobalY == value) return;
        myGlobalY = value;
        onChange.dispatch(null);
    }

    /**
     * Whether something reaching down to the given stage y crosses the line.
     */
    public boolean isConflict(float globalBottom) {
        return myGlobalY != -1 && globalBottom > myGlobalY;
    }
}

/*
 * Pairs each constant with four flags telling which rectangle edges it includes. NONE, single
 * edges and adjacent-edge corners are covered; createFrom maps a flag combination back to a
 * constant, and isL, isT, isR and isB read the flags.
 */
package yo.lib.skyeraser.core.editor;

import android.util.Log;

public enum BorderType {
    NONE(false, false, false, false),
    LEFT(true, false, false, false),
    LEFT_TOP(true, true, false, false),
    TOP(false, true, false, false),
    TOP_RIGHT(false, true, true, false),
    RIGHT(false, false, true, false),
    RIGHT_BOTTOM(false, false, true, true),
    BOTTOM(false, false, false, true),
    BOTTOM_LEFT(true, false, false, true);
    private final boolean left;
    private final boolean top;
    private final boolean right;
    private final boolean bottom;

    BorderType(boolean left, boolean top, boolean right, boolean bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * No flags, or three or four flags, give NONE without logging. Single flags give a side and
     * adjacent pairs give a corner.
     */
    public static BorderType createFrom(boolean left, boolean top, boolean right, boolean bottom) {
        BorderType result = NONE;

        int count = toInt(left) + toInt(top) + toInt(right) + toInt(bottom);
        if (count == 0 || count > 2) {
            return result;
        }

        // Corner pairs are checked first, so one-sided cases below can only be reached with one
        // flag set or with an opposite pair.
        if (left & top) {
            result = LEFT_TOP;
        } else if (top & right) {
            result = TOP_RIGHT;
        } else if (right & bottom) {
            result = RIGHT_BOTTOM;
        } else if (bottom & left) {
            result = BOTTOM_LEFT;
        } else if (!right & left) {
            result = LEFT;
        } else if (!bottom & top) {
            result = TOP;
        } else if (!left & right) {
            result = RIGHT;
        } else if (!top & bottom) {
            result = BOTTOM;
        } else {
            // Reached only for opposite pairs: left with right, or top with bottom. These are
            // logged and return NONE.
            Log.wtf(BorderType.class.getCanonicalName(), String.format("Got invalid params: %s %s %s %s", left, top, right, bottom));
        }

        return result;
    }

    /**
     * Turns a flag into 0 or 1 so the flags can be counted.
     */
    private static int toInt(boolean b) {
        return b ? 1 : 0;
    }

    public boolean isL() {
        return left;
    }

    public boolean isT() {
        return top;
    }

    public boolean isR() {
        return right;
    }

    public boolean isB() {
        return bottom;
    }
}

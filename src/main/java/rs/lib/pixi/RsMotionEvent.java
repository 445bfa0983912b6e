package rs.lib.pixi;

import android.view.MotionEvent;

import rs.lib.event.Event;

/**
 * A touch on the stage, in stage coordinates. target is the interactive container that gets it;
 * a handler sets transparent to let it go on to the next interactive parent.
 */
public class RsMotionEvent extends Event {
    public DisplayObjectContainer target;
    public boolean transparent;
    public final long timestamp;

    private final int myAction;
    private final float myX;
    private final float myY;

    public RsMotionEvent(MotionEvent e, long timestamp) {
        super("motion");
        this.timestamp = timestamp;
        myAction = e.getActionMasked();
        int i = e.getActionIndex();
        myX = e.getX(i);
        myY = e.getY(i);
    }

    public float getX() {
        return myX;
    }

    public float getY() {
        return myY;
    }

    public boolean isDown() {
        return myAction == MotionEvent.ACTION_DOWN || myAction == MotionEvent.ACTION_POINTER_DOWN;
    }

    public boolean isMove() {
        return myAction == MotionEvent.ACTION_MOVE;
    }

    public boolean isUp() {
        return myAction == MotionEvent.ACTION_UP || myAction == MotionEvent.ACTION_POINTER_UP;
    }

    public boolean isCancel() {
        return myAction == MotionEvent.ACTION_CANCEL;
    }
}

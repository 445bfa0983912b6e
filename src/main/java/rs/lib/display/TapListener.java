/*
 * Tracks one touch on a container's motion signal. A down records the start point, and a move
 * beyond the drag threshold cancels the touch. Any other event ends it, calling the handler only
 * when the touch is still armed, the event is an up and the target reports a hit. remove detaches
 * from the target and forgets both; it does nothing when no target is held.
 */
package rs.lib.display;

import rs.lib.DeviceProfile;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;

/**
 * Calls its handler on a tap on the target: a touch that goes down and up on it without being
 * dragged further than DeviceProfile.dragThreshold.
 */
public class TapListener {
    public interface Handler {
        void handle(RsMotionEvent e);
    }

    private DisplayObjectContainer myTarget;
    private Handler myHandler;
    private boolean myIsDown;
    private float myDownX;
    private float myDownY;

    private final EventListener onMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsMotionEvent e = (RsMotionEvent) event;
            if (e.isDown()) {
                myIsDown = true;
                myDownX = e.getX();
                myDownY = e.getY();
            } else if (e.isMove()) {
                float dx = e.getX() - myDownX;
                float dy = e.getY() - myDownY;
                // Once cancelled, the touch stays cancelled even if it moves back near the start.
                if (myIsDown && Math.sqrt(dx * dx + dy * dy) > DeviceProfile.dragThreshold) myIsDown = false;
            } else {
                boolean isTap = myIsDown && e.isUp() && myTarget.myHit;
                // Cleared before the handler runs, so a handler that reacts to motion sees no
                // armed touch.
                myIsDown = false;
                if (isTap) myHandler.handle(e);
            }
        }
    };

    public void add(DisplayObjectContainer target, Handler handler) {
        myTarget = target;
        myHandler = handler;
        target.onMotion.add(onMotion);
    }

    public void remove() {
        if (myTarget == null) return;
        myTarget.onMotion.remove(onMotion);
        myTarget = null;
        myHandler = null;
    }
}

package rs.lib.event;

import java.util.HashMap;

import rs.lib.thread.IThreadController;

/**
 * Delivers typed events to the listeners added for their type.
 */
public class EventDispatcher {
    private final HashMap<String, Signal> mySignals = new HashMap<String, Signal>();

    public void addEventListener(String type, EventListener listener) {
        requestSignal(type).add(listener);
    }

    public void removeEventListener(String type, EventListener listener) {
        requestSignal(type).remove(listener);
    }

    private synchronized Signal requestSignal(String type) {
        Signal s = mySignals.get(type);
        if (s == null) {
            s = new Signal();
            mySignals.put(type, s);
        }
        return s;
    }

    public void dispatchEvent(Event event) {
        event.setTarget(this);
        requestSignal(event.getType()).dispatch(event);
    }

    /**
     * Delivers the event on the controller's thread; at once when called there (or with no controller).
     */
    public void dispatchEvent(final Event event, IThreadController controller) {
        if (controller == null || Thread.currentThread() == controller.getThread()) {
            dispatchEvent(event);
            return;
        }
        controller.queueEvent(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(event);
            }
        });
    }
}

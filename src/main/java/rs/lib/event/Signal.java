package rs.lib.event;

import java.util.ArrayList;

/**
 * A list of listeners; dispatch() calls them in the order they were added. Listeners may add or
 * remove listeners while a dispatch runs: one removed meanwhile is not called, one added is called
 * from the next dispatch on.
 */
public class Signal {
    private ArrayList<EventListener> myListeners = new ArrayList<EventListener>();

    public synchronized void add(EventListener listener) {
        if (!myListeners.contains(listener)) myListeners.add(listener);
    }

    public synchronized void remove(EventListener listener) {
        myListeners.remove(listener);
    }

    public synchronized boolean has(EventListener listener) {
        return myListeners.contains(listener);
    }

    public void dispatch(Object event) {
        Object[] list;
        synchronized (this) {
            if (myListeners.isEmpty()) return;
            list = myListeners.toArray();
        }
        for (Object l : list) {
            if (has((EventListener) l)) ((EventListener) l).onEvent((Event) event);
        }
    }
}

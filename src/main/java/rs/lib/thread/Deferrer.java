/*
 * Collects runnables to run once on a controller's thread, in first-added order. add records the
 * runnable and queues a single flush unless one is already queued; flush clears that flag and runs
 * apply, which drains the pending set until it stays empty.
 */
package rs.lib.thread;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Pending named calls of one thread. The first add() queues a flush on the thread; apply() runs
 * what is pending at once. Each Runnable is held once.
 */
public class Deferrer {
    private final IThreadController myController;
    private final LinkedHashMap<Runnable, String> myPending = new LinkedHashMap<Runnable, String>();
    private boolean myIsFlushQueued;

    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            synchronized (Deferrer.this) {
                myIsFlushQueued = false;
            }
            apply();
        }
    };

    public Deferrer(IThreadController controller) {
        myController = controller;
    }

    public void add(Runnable r, String name) {
        boolean queue;
        synchronized (this) {
            // Adding a runnable that is already pending keeps its place and only replaces its
            // name.
            myPending.put(r, name);
            queue = !myIsFlushQueued;
            myIsFlushQueued = true;
        }
        if (queue) myController.queueEvent(flush);
    }

    public synchronized void cancel(Runnable r) {
        myPending.remove(r);
    }

    public void apply() {
        // Loops because running a runnable may add more; those run within the same apply.
        while (true) {
            ArrayList<Runnable> list;
            synchronized (this) {
                if (myPending.isEmpty()) return;
                list = new ArrayList<Runnable>(myPending.keySet());
                myPending.clear();
            }
            for (Runnable r : list) r.run();
        }
    }
}

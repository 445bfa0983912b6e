/*
 * Keeps a static map from thread to its registered controller, with all access synchronized on the
 * class; getCurrentThreadController falls back to the system context's main controller.
 */
package rs.lib.thread;

import java.util.HashMap;

import rs.lib.RsSystemContext;

/**
 * Which controller owns which thread.
 */
public class RsThreadManager {
    private static final HashMap<Thread, IThreadController> ourControllers = new HashMap<Thread, IThreadController>();

    public static synchronized void registerThreadController(IThreadController controller) {
        ourControllers.put(controller.getThread(), controller);
    }

    public static synchronized void unregisterThreadController(IThreadController controller) {
        // Removes the entry only if it still maps to this controller, so a newer controller
        // registered for the same thread is kept.
        if (ourControllers.get(controller.getThread()) == controller) ourControllers.remove(controller.getThread());
    }

    /**
     * The controller of the current thread; the main one on the main thread; else null.
     */
    public static synchronized IThreadController getCurrentThreadController() {
        IThreadController c = ourControllers.get(Thread.currentThread());
        // The check on the main controller's thread keeps it from being returned on unrelated
        // threads.
        if (c == null && RsSystemContext.isInitialized()) {
            IThreadController main = RsSystemContext.geti().mainThreadController;
            if (main != null && main.getThread() == Thread.currentThread()) c = main;
        }
        return c;
    }
}

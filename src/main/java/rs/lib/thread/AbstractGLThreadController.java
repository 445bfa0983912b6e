/*
 * Shared state of a controller bound to one render thread: the thread, a Deferrer that queues
 * through this controller, a disposing flag and a lazily made timer for delayed work. Subclasses
 * supply queueEvent.
 */
package rs.lib.thread;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Controller of a GL render thread: work is queued onto that thread.
 */
public abstract class AbstractGLThreadController implements IThreadController {
    private Thread myThread;
    private final Deferrer myDeferrer = new Deferrer(this);
    private boolean myIsDisposing;
    private Timer myTimer;

    @Override
    public Thread getThread() {
        return myThread;
    }

    public void setThread(Thread thread) {
        myThread = thread;
    }

    @Override
    public Deferrer getDeferrer() {
        return myDeferrer;
    }

    @Override
    public boolean isDisposing() {
        return myIsDisposing;
    }

    public void setDisposing(boolean value) {
        myIsDisposing = value;
    }

    public synchronized void postDelayed(final Runnable r, int ms) {
        // The timer thread is a daemon; its task does not run r itself but queues it, so r runs on
        // the render thread.
        if (myTimer == null) myTimer = new Timer("GL postDelayed", true);
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queueEvent(r);
            }
        }, ms);
    }

    public synchronized void dispose() {
        myIsDisposing = true;
        // Cancelling the timer drops delayed work not yet queued.
        if (myTimer != null) myTimer.cancel();
        myTimer = null;
        RsThreadManager.unregisterThreadController(this);
    }
}

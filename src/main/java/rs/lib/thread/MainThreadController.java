/*
 * Controls the thread of an Android Handler's looper: queued and delayed runnables are posted to
 * that handler, and it never reports disposing.
 */
package rs.lib.thread;

import android.os.Handler;

public class MainThreadController implements IThreadController {
    private final Handler myHandler;
    private final Deferrer myDeferrer = new Deferrer(this);

    public MainThreadController(Handler handler) {
        myHandler = handler;
    }

    @Override
    public Thread getThread() {
        // The thread is read from the looper on each call rather than stored.
        return myHandler.getLooper().getThread();
    }

    @Override
    public void queueEvent(Runnable r) {
        myHandler.post(r);
    }

    public void postDelayed(Runnable r, long ms) {
        myHandler.postDelayed(r, ms);
    }

    @Override
    public Deferrer getDeferrer() {
        return myDeferrer;
    }

    @Override
    public boolean isDisposing() {
        return false;
    }
}

/*
 * Submits every request to a single-thread executor, so downloads run one by one in submission
 * order. myRequestCount counts requests submitted but not yet reported. myFutures keeps their
 * futures so cancelAll can interrupt them and reset the count.
 */
package yo.lib.radar.tile.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tile requests one after another on a worker thread, so their listeners hear of them one at
 * a time. A finished request is no longer counted when its listener hears of it.
 */
public class RequestManager {
    private final ExecutorService myExecutor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> myFutures = new ArrayList<>();
    private int myRequestCount;

    public void sendRequestGroup(List<Request> requests) {
        synchronized (this) {
            // Finished futures are pruned on each new group, so the list holds little beyond work
            // still pending or running.
            for (Iterator<Future<?>> it = myFutures.iterator(); it.hasNext(); ) {
                if (it.next().isDone()) {
                    it.remove();
                }
            }
        }
        for (final Request request : requests) {
            // Counting and submitting happen under one lock, so cancelAll never sees a counted
            // request without its future.
            synchronized (this) {
                myRequestCount++;
                myFutures.add(myExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The download runs outside the lock, so getRequestCount and cancelAll
                        // don't wait for it.
                        boolean success = request.execute();
                        synchronized (RequestManager.this) {
                            // A request interrupted by cancelAll neither decrements nor reports.
                            // With 3 counted, cancelAll sets 0, and the running request would
                            // otherwise push it to -1.
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            myRequestCount--;
                        }
                        // Called after the decrement, so the listener's view of getRequestCount
                        // already excludes this request.
                        request.finish(success);
                    }
                }));
            }
        }
    }

    public synchronized int getRequestCount() {
        return myRequestCount;
    }

    public synchronized void cancelAll() {
        for (Future<?> future : myFutures) {
            future.cancel(true);
        }
        myFutures.clear();
        myRequestCount = 0;
    }
}

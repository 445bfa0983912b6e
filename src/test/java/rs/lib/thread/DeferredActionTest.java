/*
 * Tests DeferredAction: invalidate() schedules a single run of the runnable on the main looper,
 * apply() runs it at once, and cancel() or dispose() drops a run that is still pending. Each test
 * drives the looper by hand with idle().
 */
package rs.lib.thread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.RsTestUtil;

@RunWith(RobolectricTestRunner.class)
public class DeferredActionTest {
    private final ArrayList<Thread> myRuns = new ArrayList<Thread>();
    private DeferredAction myAction;

    @Before
    public void setUp() {
        RsTestUtil.initContext();
        // The runnable records the thread it runs on, so a test can check both how many times it
        // ran and on which thread.
        myAction = new DeferredAction(new Runnable() {
            @Override
            public void run() {
                myRuns.add(Thread.currentThread());
            }
        }, "test");
    }

    @Test
    public void invalidationsCoalesceIntoOneRunOnTheOwningThread() throws Exception {
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                // An invalidation from a thread other than the main one still leads to a run on
                // the main thread.
                myAction.invalidate();
            }
        });
        other.start();
        other.join();
        myAction.invalidate();
        myAction.invalidate();
        // Invalidating only schedules a run; nothing runs until the looper is idled.
        assertTrue(myRuns.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The three invalidations made before idling collapse into one run.
        assertEquals(1, myRuns.size());
        assertSame(Looper.getMainLooper().getThread(), myRuns.get(0));
        assertTrue(myAction.isValid());
    }

    @Test
    public void applyRunsNowAndCancelDrops() {
        myAction.invalidate();
        // apply() runs the pending action straight away, without waiting for the looper.
        myAction.apply();
        assertEquals(1, myRuns.size());
        myAction.invalidate();
        myAction.cancel();
        // After cancel(), idling the looper does not run the action.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, myRuns.size());
        // valid again after cancel: a new invalidation runs
        myAction.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, myRuns.size());
    }

    @Test
    public void disposeDropsPendingCall() {
        myAction.invalidate();
        myAction.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        // After dispose(), idling the looper does not run the action either.
        assertTrue(myRuns.isEmpty());
    }
}

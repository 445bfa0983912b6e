/*
 * Tests how CompositeTask finishes, reports errors, runs successive children and cancels, using
 * ManualTask children that the test finishes by hand. Every check runs synchronously: the test
 * calls start(), then finishes or cancels tasks, then asserts straight away.
 */
package rs.lib.task;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompositeTaskTest {

    @Test
    public void finishesWhenChildrenDoAndReportsChildError() {
        CompositeTask c = new CompositeTask();
        ManualTask a = new ManualTask();
        ManualTask b = new ManualTask();
        c.add(a);
        c.add(b);
        final TaskEvent[] finished = new TaskEvent[1];
        c.onFinishCallback = new Task.OnFinishListener() {
            @Override
            public void onFinish(TaskEvent event) {
                finished[0] = event;
            }
        };
        c.start();
        assertTrue(a.isStarted() && b.isStarted());
        Exception error = new Exception("child failed");
        a.errorFinish(error);
        // One child failing does not finish the composite while another child is still running.
        assertNull(finished[0]);
        b.done();
        assertSame(c, finished[0].getTask());
        // The composite is expected to carry the failed child's own exception object, not a copy
        // or a wrapper.
        assertSame(error, c.getError());
        assertFalse(c.isSuccess());
    }

    @Test
    public void ignoredErrorAndSuccessiveChild() {
        CompositeTask c = new CompositeTask();
        ManualTask first = new ManualTask();
        ManualTask second = new ManualTask();
        // In this call, true marks a child whose error is ignored. The test expects the composite
        // to end with no error even though this child fails.
        c.add(first, true);
        c.add(second, false, "successive");
        c.start();
        // A child added as "successive" waits until the child before it finishes, even though it
        // was added before start().
        assertFalse(second.isStarted());
        first.errorFinish(new Exception("ignored"));
        assertTrue(second.isStarted());
        second.done();
        assertTrue(c.isFinished());
        assertNull(c.getError());
    }

    @Test
    public void cancelCancelsChildren() {
        CompositeTask c = new CompositeTask();
        ManualTask a = new ManualTask();
        c.add(a);
        c.start();
        c.cancel();
        assertTrue(a.isCancelled());
        assertTrue(c.isCancelled() && c.isFinished());
        // a finished child is not finished again
        a.done();
        // done() on a child that was already cancelled does not turn it into a success.
        assertFalse(a.isSuccess());
    }

    @Test
    public void cancelDoesNotStartSuccessiveChild() {
        CompositeTask c = new CompositeTask();
        ManualTask first = new ManualTask();
        ManualTask second = new ManualTask();
        c.add(first);
        c.add(second, false, "successive");
        c.start();
        c.cancel();
        // Cancelling while the first child runs means the successive child is never started.
        assertFalse(second.isStarted());
    }

    @Test
    public void runnableTaskAndEmptyComposite() {
        final int[] runs = {0};
        CompositeTask c = new CompositeTask();
        c.start();
        // A composite with no children succeeds as soon as it starts.
        assertTrue(c.isSuccess());
        CompositeTask d = new CompositeTask();
        d.add(new RunnableTask(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        }));
        d.start();
        // The runnable runs inside start(), so the count is 1 right after it returns.
        assertEquals(1, runs[0]);
        assertTrue(d.isSuccess());
    }
}

/*
 * Groups child tasks into one task that finishes after all of them. Each add stores the child with
 * its flags and subscribes onChildFinish to its finish signal; update is where pending children
 * are started and where, once every child is finished, this task ends with the recorded error or
 * done(). It runs on start, on each add while running and on each child finish. Cancelling cancels
 * every child while a flag keeps update from reacting to their finishes.
 */
package rs.lib.task;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Finishes when all its children have finished. Children not yet started are started with it; a
 * "successive" child starts only after the children added before it have finished. The error is the
 * first child error, unless that child was added with ignoreError.
 */
public class CompositeTask extends Task {
    public static final String SUCCESSIVE = "successive";

    private static class Child {
        Task task;
        boolean ignoreError;
        boolean successive;
    }

    private final ArrayList<Child> myChildren = new ArrayList<Child>();
    private boolean myIsCancelling = false;

    private EventListener onChildFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Task task = ((TaskEvent) event).getTask();
            Child c = findChild(task);
            // Keeps only the first error, and only from a child not added with ignoreError; a task
            // not found among the children contributes nothing.
            if (c != null && myError == null && !c.ignoreError && task.getError() != null) {
                myError = task.getError();
            }
            update();
        }
    };

    public void add(Task task) {
        add(task, false, null);
    }

    public void add(Task task, boolean ignoreError) {
        add(task, ignoreError, null);
    }

    public void add(Task task, boolean ignoreError, String mode) {
        // Children cannot be added once this task has finished.
        if (myIsFinished) throw new RuntimeException("CompositeTask is finished, name=" + getName());
        Child c = new Child();
        c.task = task;
        c.ignoreError = ignoreError;
        c.successive = SUCCESSIVE.equals(mode);
        myChildren.add(c);
        task.onFinishSignal.add(onChildFinish);
        if (myIsRunning) update();
    }

    public int getChildCount() {
        return myChildren.size();
    }

    private Child findChild(Task task) {
        for (Child c : myChildren) {
            if (c.task == task) return c;
        }
        return null;
    }

    @Override
    protected void doStart() {
        update();
    }

    private void update() {
        if (!myIsRunning || myIsCancelling) return;
        boolean allFinished = true;
        for (int i = 0; i < myChildren.size(); i++) {
            Child c = myChildren.get(i);
            // At this point allFinished covers only the children before i, so a successive child
            // waits for all earlier ones; with A, then B successive, B is started by the update
            // that follows A's finish.
            if (!c.task.isStarted() && (!c.successive || allFinished)) {
                c.task.start();
                // starting may finish the task and update() in between
                if (!myIsRunning) return;
            }
            if (!c.task.isFinished()) allFinished = false;
        }
        if (!allFinished) return;
        if (myError != null) errorFinish(myError);
        else done();
    }

    @Override
    protected void doCancel() {
        myIsCancelling = true;
        // Iterates over a copy of the children, so calls made while a child cancels do not disturb
        // the walk.
        Object[] list = myChildren.toArray();
        for (Object c : list) {
            ((Child) c).task.cancel();
        }
    }

    @Override
    protected void doDispose() {
        // Unsubscribes from every child so their later finishes no longer reach this task; the
        // children themselves are not disposed here.
        for (Child c : myChildren) {
            c.task.onFinishSignal.remove(onChildFinish);
        }
        myChildren.clear();
    }
}

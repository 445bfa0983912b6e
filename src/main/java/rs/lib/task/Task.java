/*
 * Base lifecycle of a job: start marks it started and running and calls doStart, unless myIsNeed
 * is false, in which case it finishes at once. Whichever of done, errorFinish or cancel comes
 * first reaches finish, which sets the flags and then notifies doFinish, the callback and the
 * signal in that order; later calls are ignored. dispose runs doDispose once and drops the
 * callback.
 */
package rs.lib.task;

import rs.lib.event.Signal;

/**
 * An asynchronous job: start() runs doStart(); the job ends once through done(), errorFinish() or
 * cancel(), then doFinish(), onFinishCallback and onFinishSignal get a TaskEvent.
 */
public class Task {

    public interface OnFinishListener {
        void onFinish(TaskEvent event);
    }

    public OnFinishListener onFinishCallback;
    public Signal onFinishSignal = new Signal();

    protected boolean myIsNeed = true;
    protected boolean myIsStarted;
    protected boolean myIsRunning;
    protected boolean myIsFinished;
    protected boolean myIsCancelled;
    protected boolean myIsDisposed;
    protected Exception myError;
    private String myName;
    private String myLabel;

    public void start() {
        // A task starts at most once, and a finished task, even one cancelled before it started,
        // cannot be started.
        if (myIsStarted || myIsFinished) return;
        myIsStarted = true;
        myIsRunning = true;
        if (!myIsNeed) {
            done();
            return;
        }
        doStart();
    }

    protected void doStart() {
    }

    public void done() {
        finish();
    }

    public void errorFinish(Exception e) {
        // An error arriving after the task finished is dropped.
        if (myIsFinished) return;
        myError = e;
        finish();
    }

    public void cancel() {
        if (myIsFinished) return;
        myIsCancelled = true;
        // Subclasses stop their work in doCancel before the finish notifications go out.
        doCancel();
        finish();
    }

    protected void doCancel() {
    }

    private void finish() {
        if (myIsFinished) return;
        // The flags change before any listener runs, so listeners see the task as finished and not
        // running.
        myIsRunning = false;
        myIsFinished = true;
        TaskEvent e = new TaskEvent(TaskEvent.FINISH, this);
        doFinish(e);
        if (onFinishCallback != null) onFinishCallback.onFinish(e);
        onFinishSignal.dispatch(e);
    }

    protected void doFinish(TaskEvent e) {
    }

    public void dispose() {
        if (myIsDisposed) return;
        myIsDisposed = true;
        doDispose();
        onFinishCallback = null;
    }

    protected void doDispose() {
    }

    public boolean isStarted() {
        return myIsStarted;
    }

    public boolean isRunning() {
        return myIsRunning;
    }

    public boolean isFinished() {
        return myIsFinished;
    }

    public boolean isCancelled() {
        return myIsCancelled;
    }

    public boolean isSuccess() {
        // Success needs a finish with no cancel and no error; a task still running is not a
        // success.
        return myIsFinished && !myIsCancelled && myError == null;
    }

    public Exception getError() {
        return myError;
    }

    public void setError(Exception e) {
        myError = e;
    }

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        myName = name;
    }

    public String getLabel() {
        return myLabel;
    }

    public void setLabel(String label) {
        myLabel = label;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (myName != null ? " " + myName : "");
    }
}

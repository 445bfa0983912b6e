package rs.lib.task;

/**
 * Runs its Runnable on start, then finishes.
 */
public class RunnableTask extends Task {
    private Runnable myRunnable;

    public RunnableTask(Runnable runnable) {
        myRunnable = runnable;
    }

    @Override
    protected void doStart() {
        myRunnable.run();
        done();
    }
}

/*
 * Lets code post runnables to a thread and reach its Deferrer.
 */
package rs.lib.thread;

public interface IThreadController {
    Thread getThread();

    void queueEvent(Runnable r);

    Deferrer getDeferrer();

    boolean isDisposing();
}

package rs.lib.time;

import rs.lib.event.Signal;

/**
 * Frame clock: tick() dispatches onTick with lastDeltaMs set to the time since the previous tick.
 */
public class Ticker {
    public Signal onTick = new Signal();
    public float lastDeltaMs;
    private long myLastMs = -1;

    public void tick() {
        long now = System.nanoTime() / 1000000;
        lastDeltaMs = myLastMs == -1 ? 0 : now - myLastMs;
        myLastMs = now;
        onTick.dispatch(null);
    }
}

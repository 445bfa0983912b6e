/*
 * Plays the three phrases in turn from a timer firing every 1500 ms, through a sound pool that
 * doStart creates and doStop releases.
 */
package yo.app.alarm;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.Timer;

/**
 * The app's own alarm tune: the village tune played through the app's sounds, one phrase every
 * STEP_MS, growing louder until stopped.
 */
public class VillageAlarmProgram extends AlarmProgram {
    private static final long STEP_MS = 1500;
    private static final String[] PHRASES = {"entertainer-01", "entertainer-02", "entertainer-03"};
    private RsSoundManager mySoundManager;
    private RsSoundPool myPool;
    private Timer myTimer;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            int step = myTimer.getCurrentCount();
            // Phrases cycle by timer count; for example, count 4 plays the second phrase.
            RsSoundPool.Sound sound = myPool.requestSound(PHRASES[step % PHRASES.length]);
            // Volume starts at 0.3, rises by 0.1 per count and is capped at 1 from count 7. During
            // a call every phrase plays at 0.1.
            sound.volume = inTelephoneCall ? 0.1f : Math.min(1, 0.3f + 0.1f * step);
            sound.start();
        }
    };

    public VillageAlarmProgram(RsSoundManager soundManager) {
        mySoundManager = soundManager;
    }

    @Override
    protected void doStart() {
        myPool = new RsSoundPool(mySoundManager);
        myTimer = new Timer(STEP_MS);
        myTimer.onTick.add(onTick);
        myTimer.start();
    }

    @Override
    protected void doStop() {
        // A stop without a start, or a second stop, does nothing.
        if (myTimer == null) return;
        myTimer.stop();
        myTimer.onTick.remove(onTick);
        myTimer = null;
        myPool.dispose();
        myPool = null;
    }
}

/*
 * Drives plane sounds from the stage model's ticker. The listener counts myWaitMs down by each
 * tick's delta. At zero it takes "yolib/plane" from its own pool, plays it at half volume with a
 * random pan in [-1, 1), and draws a new wait. Ticking needs both start() and setPlay(true), and
 * the countdown keeps its value across pauses.
 */
package yo.lib.landscape.airport;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsSoundPool;

import yo.lib.stage.model.YoStageModel;

/**
 * Airport ambience: while playing, a plane is heard every 20 to 40 seconds, from a random side.
 */
public class AirportSoundController {
    private YoStageModel myModel;
    private RsSoundPool myPool;
    private boolean myIsPlay;
    private boolean myIsStarted;
    private float myWaitMs;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            myWaitMs -= myModel.ticker.lastDeltaMs;
            if (myWaitMs > 0) return;
            RsSoundPool.Sound sound = myPool.requestSound("yolib/plane");
            sound.pan = (float) (Math.random() * 2 - 1);
            sound.volume = 0.5f;
            sound.start();
            randomiseWait();
        }
    };

    public AirportSoundController(YoStageModel model) {
        myModel = model;
        myPool = new RsSoundPool(model.soundManager);
        randomiseWait();
    }

    private void randomiseWait() {
        // Wait in [20000, 40000) ms.
        myWaitMs = (float) (20000 + Math.random() * 20000);
    }

    public void start() {
        myIsStarted = true;
        update();
    }

    public void setPlay(boolean value) {
        myIsPlay = value;
        update();
    }

    private void update() {
        if (myIsStarted && myIsPlay) myModel.ticker.onTick.add(onTick);
        else myModel.ticker.onTick.remove(onTick);
    }

    public void dispose() {
        myModel.ticker.onTick.remove(onTick);
        // The pool was created in the constructor, so this controller releases it.
        myPool.dispose();
    }
}

/*
 * Wraps a clip added to the given container. setWindSpeed picks a resting frame and mirrors the
 * clip for negative wind. While playing, a stage-tick listener swaps between that frame and the
 * one before it every 150 ms. The stage is captured by setPlay(true) and released by
 * setPlay(false) or dispose.
 */
package yo.lib.effects.windSock;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Stage;

/**
 * Wind sock clip "sock_mc": its frames run from hanging (0) to fully blown (last, at 15 m/s or
 * more); it points the way the wind blows and flutters by a frame while playing.
 */
public class WindSock {
    private static final float FULL_SPEED = 15;
    private static final float FLUTTER_MS = 150;
    private DisplayObjectContainer myContainer;
    private MovieClip myMc;
    private int myFrame;
    private boolean myIsPlay;
    private float myFlutterMs;
    private Stage myStage;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            myFlutterMs += myStage.ticker.lastDeltaMs;
            if (myFlutterMs < FLUTTER_MS) return;
            myFlutterMs = 0;
            // Steps back one frame when showing the resting frame, otherwise returns to it. Frame
            // 0 never flutters.
            myMc.gotoAndStop(myMc.getFrame() == myFrame && myFrame > 0 ? myFrame - 1 : myFrame);
        }
    };

    public WindSock(DisplayObjectContainer container, MovieClip mc) {
        myContainer = container;
        myMc = mc;
        mc.name = "sock_mc";
        container.addChild(mc);
    }

    public void setWindSpeed(float speed) {
        if (Float.isNaN(speed)) speed = 0;
        int last = myMc.getFrameCount() - 1;
        // With 21 frames (last 20), 7.5 m/s gives round(0.5 * 20) = 10. At 20 m/s the ratio clamps
        // to 1, giving frame 20.
        myFrame = Math.round(Math.min(1, Math.abs(speed) / FULL_SPEED) * last);
        myMc.gotoAndStop(myFrame);
        myMc.setScaleX(speed < 0 ? -1 : 1);
    }

    public void setPlay(boolean value) {
        if (myIsPlay == value) return;
        myIsPlay = value;
        if (value) {
            // Falls back to the current thread's stage before the container is on one. If neither
            // exists, no listener is added even though myIsPlay is now true.
            myStage = myContainer.stage != null ? myContainer.stage : Stage.getThreadInstance();
            if (myStage != null) myStage.ticker.onTick.add(onTick);
        } else if (myStage != null) {
            myStage.ticker.onTick.remove(onTick);
            myStage = null;
        }
    }

    public void dispose() {
        setPlay(false);
        myContainer.removeChild(myMc);
    }
}

/*
 * Advances a MovieClip one frame at a time from the stage ticker's elapsed milliseconds.
 * setPlay(true) subscribes to the clip's stage, or to the thread's stage when the clip has none,
 * and setPlay(false) unsubscribes. isPlay is simply whether a stage is held.
 */
package rs.lib.display;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Stage;

/**
 * Plays the frames of a MovieClip at fps on the stage's frame clock; onFinish when the last frame
 * was shown (a looping player starts over instead).
 */
public class MovieClipPlayer {
    public final Signal onFinish = new Signal();
    public float fps = 24;
    public boolean loop;

    private final MovieClip myClip;
    private Stage myStage;
    private float myFrameMs;

    private final EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Time accumulates across ticks, so at 24 fps a 100 ms tick shows two frames and keeps
            // about 16.7 ms for the next one.
            myFrameMs += myStage.ticker.lastDeltaMs;
            float frameLength = 1000 / fps;
            // The stage check ends the loop once the clip has finished and setPlay(false) has
            // cleared myStage, so leftover time shows no more frames.
            while (myFrameMs >= frameLength && myStage != null) {
                myFrameMs -= frameLength;
                int next = myClip.getFrame() + 1;
                if (next < myClip.getFrameCount()) {
                    myClip.gotoAndStop(next);
                } else if (loop) {
                    myClip.gotoAndStop(0);
                } else {
                    setPlay(false);
                    onFinish.dispatch(null);
                }
            }
        }
    };

    public MovieClipPlayer(MovieClip clip) {
        myClip = clip;
    }

    public MovieClip getClip() {
        return myClip;
    }

    public void gotoStartFrame() {
        myClip.gotoAndStop(0);
        myFrameMs = 0;
    }

    public boolean isPlay() {
        return myStage != null;
    }

    public void setPlay(boolean value) {
        if (isPlay() == value) return;
        if (value) {
            myStage = myClip.stage != null ? myClip.stage : Stage.getThreadInstance();
            if (myStage != null) myStage.ticker.onTick.add(onTick);
        } else {
            myStage.ticker.onTick.remove(onTick);
            myStage = null;
        }
    }
}

/*
 * Base for scripted capture runs on a 40 ms timer. Start runs doInit and then starts the timer;
 * each tick calls doTick while the script runs and stops the timer once it no longer does.
 * selectLandscapeAndSeason sets the debug season, selects the landscape, and calls doSeasonReady
 * either at once or when the load task finishes.
 */
package yo.app.videoCapture;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.util.Timer;

/**
 * A captured video: on start doInit() sets the scene up, once the landscape and season asked for
 * are shown doSeasonReady() runs, and doTick() runs every frame (FRAME_MS) until finish().
 * GL thread.
 */
public abstract class VideoCaptureScript extends Script {
    public static final long FRAME_MS = 40;
    protected VideoCaptureController myHost;
    /**
     * The tick listener is attached once in the constructor; doStart only starts the timer.
     */
    protected Timer myTimer = new Timer(FRAME_MS);

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // A tick arriving after the script stops running stops the timer instead of calling
            // doTick.
            if (isRunning()) doTick(e);
            else myTimer.stop();
        }
    };

    public VideoCaptureScript(VideoCaptureController host) {
        myHost = host;
        myTimer.onTick.add(onTick);
    }

    @Override
    protected void doStart() {
        doInit();
        myTimer.start();
    }

    protected void doInit() {
    }

    protected void doSeasonReady() {
    }

    protected void doTick(Event event) {
    }

    protected void selectLandscapeAndSeason(String landscapeId, String seasonId) {
        myHost.getApp().getModel().getMomentModel().day.setDebugSeasonId(seasonId);
        Task task = myHost.getApp().atomicSelectLandscape(landscapeId, true);
        // With no task, or one already finished, doSeasonReady runs synchronously inside this
        // call.
        if (task == null || task.isFinished()) {
            doSeasonReady();
            return;
        }
        task.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                ((TaskEvent) e).getTask().onFinishSignal.remove(this);
                // The listener removes itself first, and a script that is no longer running gets
                // no doSeasonReady.
                if (isRunning()) doSeasonReady();
            }
        });
    }
}

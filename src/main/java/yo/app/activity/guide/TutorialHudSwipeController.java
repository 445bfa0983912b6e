/*
 * Animates a finger sprite on the stage ticker for three cycles and then removes it. start and
 * dispose return early when already in that state, so repeated calls are harmless.
 */
package yo.app.activity.guide;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;

import yo.app.App;

/**
 * Shows a finger sliding down and up over the landscape three times: the HUD swipe. GL thread.
 */
public class TutorialHudSwipeController {
    private static final float CYCLE_MS = 1500;
    private App myApp;
    private Sprite myFinger;
    private float myElapsedMs;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Stage stage = myApp.getView().getStage();
            myElapsedMs += stage.ticker.lastDeltaMs;
            // After 3 * 1500 = 4500 ms the animation removes itself.
            if (myElapsedMs >= 3 * CYCLE_MS) {
                dispose();
                return;
            }
            // The sine is 0 at 0 ms, 1 at 750 ms, 0 at 1500 ms and -1 at 2250 ms. On a 1200 px
            // stage, y therefore swings between 100 and 700 around 400.
            float k = (float) Math.sin(myElapsedMs / CYCLE_MS * Math.PI);
            myFinger.setY(stage.getHeight() / 3 + k * stage.getHeight() / 4);
        }
    };

    public TutorialHudSwipeController(App app) {
        myApp = app;
    }

    public void start() {
        if (myFinger != null) return;
        Stage stage = myApp.getView().getStage();
        myElapsedMs = 0;
        // This needs the tutorial atlas to be loaded; unlike the inspector tutorial, there is no
        // fallback.
        myFinger = myApp.tutorialAtlasTask.getAtlas().createImage("finger");
        myFinger.name = "tutorial-hud-swipe";
        myFinger.setX(stage.getWidth() / 2 - myFinger.getWidth() / 2);
        stage.addChild(myFinger);
        stage.ticker.onTick.add(onTick);
    }

    public void dispose() {
        if (myFinger == null) return;
        myApp.getView().getStage().ticker.onTick.remove(onTick);
        myFinger.parent.removeChild(myFinger);
        myFinger = null;
    }
}

/*
 * Shows a container with a swinging finger and a caption, moving the finger on each ticker frame
 * while watching the moment model. The first change that leaves the moment not live marks the
 * tutorial complete and finishes it. myIsRunning guards start, finish and dispose, so an outside
 * dispose ends the tutorial without onFinish and leaves isComplete false.
 */
package yo.app.activity.guide;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;

import yo.app.App;

/**
 * Shows a finger swinging over the landscape with "Swipe to change time" until the user moves the
 * time (then isComplete() is true). GL thread.
 */
public class TutorialTimeSwipeController {
    public Signal onFinish = new Signal();
    private App myApp;
    private DisplayObjectContainer myView;
    private Sprite myFinger;
    private float myElapsedMs;
    private boolean myIsRunning;
    private boolean myIsComplete;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Stage stage = myApp.getView().getStage();
            myElapsedMs += stage.ticker.lastDeltaMs;
            // The sine repeats every 2000 ms and moves the finger's centre a quarter of the width
            // to either side of the middle; on an 800 px stage it ranges from 200 to 600.
            float k = (float) Math.sin(myElapsedMs / 1000 * Math.PI);
            myFinger.setX(stage.getWidth() / 2 + k * stage.getWidth() / 4 - myFinger.getWidth() / 2);
        }
    };

    private EventListener onMomentChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Changes that leave the moment live are ignored; only a change to a moment that is
            // not live counts.
            if (myApp.getModel().getMomentModel().moment.isLive()) return;
            myIsComplete = true;
            finish();
        }
    };

    public TutorialTimeSwipeController(App app) {
        myApp = app;
    }

    public void start() {
        if (myIsRunning) return;
        myIsRunning = true;
        // The flag is reset so that a restarted tutorial does not report completion from an
        // earlier run.
        myIsComplete = false;
        Stage stage = myApp.getView().getStage();
        myView = new DisplayObjectContainer();
        myView.name = "tutorial-time-swipe";
        myFinger = myApp.tutorialAtlasTask.getAtlas().createImage("finger");
        myFinger.setY(stage.getHeight() * 2 / 3);
        myView.addChild(myFinger);
        TextField txt = new TextField(stage.getUiManager().theme.getMediumFontStyle());
        txt.setText(RsLocale.get("Swipe to change time"));
        // Flooring keeps the caption on a whole pixel.
        txt.setX((float) Math.floor(stage.getWidth() / 2 - txt.getWidth() / 2));
        // The caption sits two text heights above the finger.
        txt.setY(myFinger.getY() - 2 * txt.getHeight());
        myView.addChild(txt);
        stage.addChild(myView);
        stage.ticker.onTick.add(onTick);
        myApp.getModel().getMomentModel().moment.onChange.add(onMomentChange);
    }

    public boolean isComplete() {
        return myIsComplete;
    }

    private void finish() {
        if (!myIsRunning) return;
        dispose();
        onFinish.dispatch(null);
    }

    public void dispose() {
        if (!myIsRunning) return;
        myIsRunning = false;
        myApp.getModel().getMomentModel().moment.onChange.remove(onMomentChange);
        myApp.getView().getStage().ticker.onTick.remove(onTick);
        myView.parent.removeChild(myView);
        // The finger is a child of myView and goes with it.
        myView.dispose();
    }
}

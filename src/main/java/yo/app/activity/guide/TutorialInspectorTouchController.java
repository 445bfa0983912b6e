/*
 * Drives a pulsing pointer on the stage ticker. Each tick it follows the inspector's temperature
 * indicator and checks whether the inspector view is open. Once it is, the pointer is removed, the
 * completion option is saved on the main thread, and onFinish is dispatched on the GL thread.
 */
package yo.app.activity.guide;

import rs.lib.RsSystemContext;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.view.InspectorFolderController;
import yo.host.model.options.OptionsGeneral;

/**
 * Points a blinking finger at the temperature indicator until the inspector is opened; then the
 * tutorial is marked complete and onFinish is told. GL thread.
 */
public class TutorialInspectorTouchController {
    public Signal onFinish = new Signal();
    private App myApp;
    private DisplayObject myFinger;
    private float myElapsedMs;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Stage stage = myApp.getView().getStage();
            myElapsedMs += stage.ticker.lastDeltaMs;
            InspectorFolderController c = myApp.getView().screen.getInspectorFolderController();
            // The open check comes before positioning, so the tick that sees the inspector open
            // does not move the pointer.
            if (c.getView() != null && c.getView().isOpen()) {
                finish();
                return;
            }
            Point p = new Point(0, 0);
            // Without an indicator the point stays at (0,0), the stage's top-left corner.
            if (c.getTemperatureIndicator() != null) DisplayUtil.localToGlobal(c.getTemperatureIndicator(), p, p);
            myFinger.setX(p.x);
            myFinger.setY(p.y);
            // Alpha pulses between 0.5 and 1 with a 500 ms period, because |sin| repeats every PI:
            // it is 1 at 250 ms and back to 0.5 at 500 ms.
            myFinger.setAlpha(0.5f + 0.5f * (float) Math.abs(Math.sin(myElapsedMs / 500 * Math.PI)));
        }
    };

    public TutorialInspectorTouchController(App app) {
        myApp = app;
    }

    public void start() {
        if (myFinger != null) return;
        // When the atlas task or its atlas is absent, this falls back to a 48-pixel square.
        myFinger = myApp.tutorialAtlasTask != null && myApp.tutorialAtlasTask.getAtlas() != null
                ? myApp.tutorialAtlasTask.getAtlas().createImage("finger") : createDot();
        myFinger.name = "tutorial-inspector-touch";
        Stage stage = myApp.getView().getStage();
        stage.addChild(myFinger);
        stage.ticker.onTick.add(onTick);
    }

    private DisplayObject createDot() {
        Quad q = new Quad();
        q.setSize(48, 48);
        q.setColor(0xfff0a0);
        return q;
    }

    private void finish() {
        dispose();
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The option is written on the main thread, while the tick runs on the GL thread.
                OptionsGeneral.setTutorialInspectorComplete(true);
            }
        });
        // onFinish is dispatched after dispose, so listeners find the pointer already removed.
        onFinish.dispatch(null);
    }

    public void dispose() {
        if (myFinger == null) return;
        myApp.getView().getStage().ticker.onTick.remove(onTick);
        myFinger.parent.removeChild(myFinger);
        myFinger = null;
    }
}

/*
 * Listens to the stage's motion events. A down records the start point. Moves then choose a mode
 * once per gesture: time drag or HUD swipe. Later moves either set the moment from the GMT
 * captured at the start or report swipe progress to the screen. Any other event ends the gesture.
 * stop lets another control, such as the time bar, take over a touch in progress.
 */
package yo.app.view;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Stage;
import rs.lib.time.Moment;

import yo.app.App;
import yo.app.view.screen.AppScreen;
import yo.host.model.options.OptionsGeneral;

/**
 * Touches on the landscape (what no HUD control takes): a horizontal drag moves the time,
 * D.dragHoursPerInch hours per inch, later to the right; a vertical drag is the HUD swipe (down
 * opens the inspector and brings the full HUD back, up closes it).
 */
public class StageTouchController {
    private static final int NONE = 0;
    private static final int TIME = 1;
    private static final int HUD = 2;
    private App myApp;
    private Stage myStage;
    /**
     * The mode is chosen once per gesture and stays until the gesture ends.
     */
    private int myMode = NONE;
    private boolean myIsDown;
    private float myDownX;
    private float myDownY;
    private long myDownGmtMs;

    private EventListener onMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsMotionEvent e = (RsMotionEvent) event;
            if (e.isDown()) {
                myIsDown = true;
                myMode = NONE;
                myDownX = e.getX();
                myDownY = e.getY();
                return;
            }
            // Moves after stop(), or with no down before them, are ignored.
            if (!myIsDown) return;
            float dx = e.getX() - myDownX;
            float dy = e.getY() - myDownY;
            // In HUD mode the progress is dy over half the stage height. A 200 px drag down on an
            // 800 px stage gives 0.5, and a drag up gives a negative value.
            if (e.isMove()) {
                // While the mode is NONE, each move tries again, so small jitter never picks a
                // mode.
                if (myMode == NONE) startGesture(dx, dy);
                if (myMode == TIME) moveTime(dx);
                else if (myMode == HUD) getScreen().hudSwipeProgress(dy / (myStage.getHeight() / 2));
            } else {
                // The time stays where it was dragged. Only a HUD swipe needs finishing, in the
                // direction of the final dy.
                if (myMode == HUD) finishHudSwipe(dy > 0);
                myIsDown = false;
                myMode = NONE;
            }
        }
    };

    public StageTouchController(App app, Stage stage) {
        myApp = app;
        myStage = stage;
    }

    public void start() {
        myStage.setInteractive(true);
        myStage.onMotion.add(onMotion);
    }

    /**
     * Ends the gesture in progress; its next moves are ignored.
     */
    public void stop() {
        // A swipe in progress is closed on the screen so it is not left half done.
        if (myMode == HUD) getScreen().hudSwipeFinish();
        myIsDown = false;
        myMode = NONE;
    }

    public void dispose() {
        myStage.onMotion.remove(onMotion);
    }

    private void startGesture(float dx, float dy) {
        // The threshold is at least 1 px, even when the profile reports 0.
        float threshold = Math.max(1, DeviceProfile.dragThreshold);
        // The time drag wins only when the horizontal motion dominates. Otherwise a vertical move
        // past the threshold starts the swipe.
        if (Math.abs(dx) > threshold && Math.abs(dx) > Math.abs(dy)) {
            myMode = TIME;
            // The base time is taken once per gesture, so each move sets an absolute offset from
            // it rather than adding up.
            myDownGmtMs = getMoment().getGmt().getTime();
        } else if (Math.abs(dy) > threshold) {
            myMode = HUD;
            getScreen().hudSwipeStart(0, false);
        }
    }

    private void moveTime(float dx) {
        // If the dpi is unknown, 160 is used.
        float dpi = DeviceProfile.dpi > 0 ? DeviceProfile.dpi : 160;
        // With dx 320 px at 160 dpi (2 inches) and, say, 3 hours per inch, this gives 6 hours, or
        // 21,600,000 ms added to the base time.
        float hours = dx / dpi * D.dragHoursPerInch;
        Moment moment = getMoment();
        moment.setGmt(new java.util.Date(myDownGmtMs + (long) (hours * 3600000)));
        moment.apply();
    }

    private void finishHudSwipe(final boolean down) {
        AppScreen screen = getScreen();
        screen.hudSwipeFinish();
        // A swipe down also scrolls the top HUD back to the full page when it shows the minimal
        // one.
        if (down && !screen.getTopHud().isExpanded()) screen.getTopHud().revealSwipe();
        // The option is written on the main thread, queued from the thread that handles this
        // touch.
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (down) OptionsGeneral.markHudSwipedDown();
                else OptionsGeneral.markHudSwipedUp();
            }
        });
    }

    private AppScreen getScreen() {
        return myApp.getView().screen;
    }

    private Moment getMoment() {
        return myApp.getModel().getMomentModel().moment;
    }
}

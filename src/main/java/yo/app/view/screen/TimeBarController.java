/*
 * Draws the day bar and turns touches on it into a local hour. requestView builds the bar once and
 * subscribes to moment changes, which only invalidate it; the cursor is placed in doLayout. A down
 * or move maps its x to an hour and sets the moment. A down first stops the stage touch
 * controller, so the same touch does not also drag the time or the HUD. dispose undoes both
 * subscriptions and disposes the bar.
 */
package yo.app.view.screen;

import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Point;
import rs.lib.pixi.Quad;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.time.Moment;

import yo.app.App;

/**
 * The day bar under the forecast: 24 hours across its width, a cursor at the moment's hour; a touch
 * or a drag on it moves the moment to that hour of the day.
 */
public class TimeBarController {
    private App myApp;
    private TimeBar myView;

    private EventListener onMomentChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myView.invalidate();
        }
    };

    private EventListener onMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsMotionEvent e = (RsMotionEvent) event;
            // An up or any other event needs nothing, since the last move already set the hour.
            if (!e.isDown() && !e.isMove()) return;
            if (e.isDown()) myApp.getView().screen.getStageTouchController().stop();
            Point p = new Point(e.getX(), e.getY());
            // The point is converted in place to bar-local coordinates.
            DisplayUtil.globalToLocal(myView, p, p);
            // On a 360 px bar, x 90 gives 6.0. x 360 gives 24, which is clamped to 23.99 to stay
            // within the day, and a negative x gives 0.
            float hour = Math.max(0, Math.min(23.99f, 24 * p.x / myView.getWidth()));
            Moment moment = myApp.getModel().getMomentModel().moment;
            moment.setLocalRealHour(hour);
            moment.apply();
        }
    };

    public TimeBarController(App app) {
        myApp = app;
    }

    public TimeBar requestView() {
        if (myView == null) {
            myView = new TimeBar();
            myView.name = "time-bar";
            myView.setInteractive(true);
            myView.onMotion.add(onMotion);
            myApp.getModel().getMomentModel().moment.onChange.add(onMomentChange);
        }
        return myView;
    }

    public TimeBar getView() {
        return myView;
    }

    public void dispose() {
        if (myView == null) return;
        myApp.getModel().getMomentModel().moment.onChange.remove(onMomentChange);
        myView.onMotion.remove(onMotion);
        myView.dispose();
        myView = null;
    }

    public class TimeBar extends RsControl {
        private Quad myBackground = new Quad();
        private Cursor myCursor = new Cursor();

        TimeBar() {
            myBackground.setColor(0x000000);
            addChild(myBackground);
            myCursor.setColor(0xffffff);
            addChild(myCursor);
        }

        public Cursor getCursor() {
            return myCursor;
        }

        @Override
        protected void doLayout() {
            if (stage == null) return;
            float rem = stage.getUiManager().dpiScale;
            // The height is floored to whole pixels: rem 1.5 gives 36.
            float height = (float) Math.floor(24 * rem);
            myBackground.setSize(getWidth(), height);
            // The backing's opacity follows the current UI scheme.
            myBackground.setAlpha(stage.getUiManager().getSchemeFloat("backgroundAlpha"));
            float hour = myApp.getModel().getMomentModel().moment.getLocalRealHour();
            // The cursor is at least 1 px wide.
            float w = (float) Math.max(1, Math.floor(3 * rem));
            myCursor.setSize(w, height);
            // The cursor is centred on the hour. At width 360, hour 12 and w 3, floor(180 - 1.5)
            // gives x 178.
            myCursor.setX((float) Math.floor(getWidth() * hour / 24 - w / 2));
            // The width set by the parent is kept, and only the height is fixed here.
            setSizeInternal(getWidth(), height);
        }
    }

    public static class Cursor extends Quad {
        /**
         * 0 shows the cursor, 1 (a HUD swipe done) hides it.
         */
        public void setAlphaPhase(float phase) {
            // The absolute value fades negative phases too. A phase of 0.25 gives alpha 0.75, and
            // anything past 1 gives 0.
            setAlpha(1 - Math.min(1, Math.abs(phase)));
        }
    }
}

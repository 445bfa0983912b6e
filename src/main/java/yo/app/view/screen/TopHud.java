/*
 * Holds the two pages by shifting the whole HUD left by the swipe controller's scrollX, so page 1
 * sits one width to the right. A touch records a down, turns into a drag once it moves mostly
 * sideways, and on release snaps to the nearer page with scrollTo. scrollTo animates scrollX and
 * saves the option when the page changes. doLayout snaps back to the selected page after a resize,
 * unless a drag or animation is running. onScrollX lets others follow the scroll.
 */
package yo.app.view.screen;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.animator.ObjectAnimator;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.RsMotionEvent;

import yo.host.model.options.OptionsUi;

/**
 * The top HUD (header, forecast, time bar, inspector) with two pages: 0 the full HUD, 1 the
 * minimal one (the HUD pushed aside). A horizontal drag on it, or on a child that passes its
 * touches on, scrolls between them; the stage's swipe down brings the full HUD back. The page
 * reached is kept as the full-HUD option.
 */
public class TopHud extends RsControl {
    private SwipeController mySwipeController = new SwipeController();
    /**
     * The value is only stored and returned here.
     */
    private int myTopHeight;

    public TopHud(AppScreen screen) {
        setInteractive(true);
        onMotion.add(mySwipeController.onMotion);
    }

    @Override
    protected void doDispose() {
        // A running snap animation is stopped so it does not go on moving a disposed control.
        onMotion.remove(mySwipeController.onMotion);
        mySwipeController.cancelAnimation();
    }

    @Override
    protected void doLayout() {
        // the selected page follows a new width
        if (!mySwipeController.myIsDragging && (mySwipeController.myAnimator == null || !mySwipeController.myAnimator.isRunning())) {
            // On page 1, a width change from 360 to 400 moves scrollX to 400.
            mySwipeController.setScrollX(mySwipeController.mySelectedIndex * getWidth());
        }
    }

    public SwipeController getSwipeController() {
        return mySwipeController;
    }

    public void setTopHeight(int value) {
        myTopHeight = value;
    }

    public int getTopHeight() {
        return myTopHeight;
    }

    public boolean isExpanded() {
        return mySwipeController.getSelectedIndex() == 0;
    }

    /**
     * Shows the full HUD.
     */
    public void revealSwipe() {
        mySwipeController.scrollTo(0);
    }

    public class SwipeController {
        public Signal onScrollX = new Signal();
        /**
         * 0 is the full HUD and 1 the minimal one.
         */
        private int mySelectedIndex;
        private float myScrollX;
        private float myDownX;
        private float myDownY;
        private float myDownScrollX;
        private boolean myIsDown;
        private boolean myIsDragging;
        private ObjectAnimator myAnimator;

        private EventListener onMotion = new EventListener() {
            @Override
            public void onEvent(Event event) {
                RsMotionEvent e = (RsMotionEvent) event;
                if (e.isDown()) {
                    myDownX = e.getX();
                    myDownY = e.getY();
                    myIsDown = true;
                } else if (e.isMove() && myIsDown) {
                    // a mostly horizontal drag past the threshold is the swipe
                    if (!myIsDragging && Math.abs(e.getX() - myDownX) > Math.max(DeviceProfile.dragThreshold, Math.abs(e.getY() - myDownY))) {
                        // A running snap is stopped, and the drag carries on from the current
                        // scroll.
                        cancelAnimation();
                        myDownScrollX = myScrollX;
                        myIsDragging = true;
                    }
                    // Dragging left increases the scroll, clamped to 0..width. At width 360 from
                    // scroll 0, moving from x 300 to x 100 gives 200.
                    if (myIsDragging) setScrollX(Math.max(0, Math.min(getWidth(), myDownScrollX + myDownX - e.getX())));
                } else if (!e.isMove()) {
                    // Any event that is neither a down nor a move ends the touch.
                    myIsDown = false;
                    // The HUD snaps to the nearer page: scroll 200 on a 360 px width is past 180,
                    // so it goes to page 1.
                    if (myIsDragging) scrollTo(myScrollX > getWidth() / 2 ? 1 : 0);
                    myIsDragging = false;
                }
            }
        };

        public int getSelectedIndex() {
            return mySelectedIndex;
        }

        public void setSelectedIndex(int index) {
            // This jumps with no animation and saves no option.
            cancelAnimation();
            mySelectedIndex = index;
            setScrollX(index * getWidth());
        }

        void scrollTo(final int index) {
            // The option is written only on a real change, queued to the main thread.
            if (index != mySelectedIndex) {
                RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        OptionsUi.setFullHud(index == 0);
                    }
                });
            }
            // The index is set before animating, so isExpanded reports the target at once.
            mySelectedIndex = index;
            cancelAnimation();
            // The animation drives the "scrollX" property through getScrollX and setScrollX.
            myAnimator = ObjectAnimator.ofFloat(this, "scrollX", index * getWidth());
            myAnimator.setDuration(AppScreen.FULL_HUD_ANIMATION_TIME);
            myAnimator.start();
        }

        void cancelAnimation() {
            // Only a running animator is cancelled.
            if (myAnimator != null && myAnimator.isRunning()) myAnimator.cancel();
        }

        public float getScrollX() {
            return myScrollX;
        }

        public void setScrollX(float value) {
            // An unchanged value skips both setX and the dispatch.
            if (myScrollX == value) return;
            myScrollX = value;
            setX(-value);
            onScrollX.dispatch(null);
        }
    }
}

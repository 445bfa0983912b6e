/*
 * Pulses a view's background by fading a fixed RGB tint in and out. start() runs a one-second ramp
 * of alpha from 0 to 80, and each ramp's end starts the opposite ramp while the running flag stays
 * set, so the pulse loops until stop(). Both ramps store themselves in myAnimation so that stop()
 * can cancel whichever one is current, and cancelling resets the background to 0. The view is held
 * weakly, and every color write skips it once it is gone.
 */
package yo.host.ui.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class AnimationHelper {

    public static final String LOG_TAG = "AnimationHelper::";

    /**
     * RGB part only; the animated alpha is shifted into the top byte and ORed in.
     */
    private static final int HIGHLIGHT_COLOR = 0x67A130;

    /**
     * Weak so the helper does not keep the view from being garbage collected; getView() may return
     * null.
     */
    private WeakReference<View> myTargetView;
    private ValueAnimator myAnimation;
    /**
     * Checked by each ramp's end callback to decide whether to start the next ramp.
     */
    private boolean myIsRunning;

    public AnimationHelper(View targetView) {
        myTargetView = new WeakReference<View>(targetView);
    }

    public View getView() {
        return myTargetView.get();
    }

    public boolean isRunning() {
        return myIsRunning;
    }

    public void setView(View targetView) {
        myTargetView = new WeakReference<View>(targetView);
    }

    private void log(String message, Object ... args) {
    }

    private void showRevealAnimation() {
        log("showRevealAnimation");
        ValueAnimator animation = ValueAnimator.ofInt(0, 80);
        animation.setDuration(1000);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int)animation.getAnimatedValue();
                // Example: alpha 80 gives 0x50000000 | 0x67A130 = 0x5067A130, and alpha 0 gives
                // 0x0067A130, which is fully transparent.
                int color = (alpha << 24) | HIGHLIGHT_COLOR;
                setViewColor(color);
            }
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (myIsRunning)
                    showHideAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setViewColor(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        myAnimation = animation;

        animation.start();
    }

    private void showHideAnimation() {
        log("showHideAnimation");
        ValueAnimator animation = ValueAnimator.ofInt(80, 0);
        animation.setDuration(1000);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int)animation.getAnimatedValue();
                int color = (alpha << 24) | HIGHLIGHT_COLOR;
                setViewColor(color);
            }
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (myIsRunning)
                    showRevealAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setViewColor(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        myAnimation = animation;

        animation.start();

    }

    private void setViewColor(int color) {
        // The view may already have been collected, in which case the color write is dropped.
        View view = myTargetView.get();
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public void start() {
        log("start");
        myIsRunning = true;
        showRevealAnimation();
    }

    public void stop() {
        log("stop");
        // The flag is cleared before cancel() because Android's cancel() also delivers
        // onAnimationEnd, which would otherwise start the opposite ramp.
        myIsRunning = false;
        if (myAnimation != null) {
            myAnimation.cancel();
            myAnimation = null;
        }
    }

}

/*
 * Common base for animators: subclasses implement start, cancel and isRunning, and notify the
 * listeners kept in myListeners.
 */
package rs.lib.animator;

import java.util.ArrayList;

/**
 * Base of animators; listeners hear of start, end, cancel and repeat.
 */
public abstract class Animator {
    public interface AnimatorListener {
        void onAnimationStart(Animator animator);

        void onAnimationEnd(Animator animator);

        void onAnimationCancel(Animator animator);

        void onAnimationRepeat(Animator animator);
    }

    /**
     * ObjectAnimator notifies from a toArray() copy of this list, so a listener may add or remove
     * listeners during a callback.
     */
    protected final ArrayList<AnimatorListener> myListeners = new ArrayList<AnimatorListener>();

    public void addListener(AnimatorListener listener) {
        myListeners.add(listener);
    }

    public void removeListener(AnimatorListener listener) {
        myListeners.remove(listener);
    }

    public abstract void start();

    public abstract void cancel();

    public abstract boolean isRunning();
}

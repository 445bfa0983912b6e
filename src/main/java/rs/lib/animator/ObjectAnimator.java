/*
 * Each ObjectAnimator looks up its setter and getter once, by reflection. start() picks a stage,
 * notifies start and registers onTick on that stage's ticker. Each tick adds the frame delta,
 * eases and writes the value until the duration has passed, then unregisters and notifies end.
 * isRunning() is just whether a stage is held, so stop() clearing myStage is what ends a run.
 */
package rs.lib.animator;

import java.lang.reflect.Method;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;

/**
 * Tweens a float property of an object ("x" calls setX/getX) on the frame clock of the target's
 * stage (else of the thread's stage), accelerating then decelerating. With one value it goes from
 * the value at start() to that value.
 */
public class ObjectAnimator extends Animator {
    private final Object myTarget;
    private final Method mySetter;
    private final Method myGetter;
    private float[] myValues;
    private long myDuration = 300;
    private float myFrom;
    private float myTo;
    private float myElapsedMs;
    private Stage myStage;

    private final EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Elapsed time is the sum of the ticker's per-frame deltas, not a wall-clock reading.
            myElapsedMs += myStage.ticker.lastDeltaMs;
            float t = Math.min(1, myElapsedMs / myDuration);
            // Cosine ease, slow at both ends: t=0 gives cos(pi)/2+0.5 = 0, t=0.5 gives 0.5, and
            // t=1 gives cos(2pi)/2+0.5 = 1.
            float k = (float) (Math.cos((t + 1) * Math.PI) / 2 + 0.5);
            setValue(myFrom + (myTo - myFrom) * k);
            // The last frame writes exactly myTo, since k=1. stop() runs before the end callbacks,
            // so isRunning() is already false inside them and a listener may call start() again.
            if (t < 1) return;
            stop();
            Object[] list = myListeners.toArray();
            for (Object l : list) {
                ((AnimatorListener) l).onAnimationEnd(ObjectAnimator.this);
            }
        }
    };

    private ObjectAnimator(Object target, String property) {
        myTarget = target;
        // Capitalises only the first letter, so "alpha" looks up setAlpha(float) and getAlpha();
        // the setter must take a primitive float.
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        try {
            mySetter = target.getClass().getMethod("set" + name, float.class);
            myGetter = target.getClass().getMethod("get" + name);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("ObjectAnimator, property missing, name=" + property + ", target=" + target);
        }
    }

    public static ObjectAnimator ofFloat(Object target, String property, float... values) {
        ObjectAnimator a = new ObjectAnimator(target, property);
        a.myValues = values;
        return a;
    }

    public void setFloatValues(float... values) {
        myValues = values;
    }

    public void setDuration(long ms) {
        myDuration = ms;
    }

    @Override
    public boolean isRunning() {
        return myStage != null;
    }

    @Override
    public void start() {
        // Restarting a running animation first cancels it, so listeners hear cancel and end before
        // the new start.
        if (isRunning()) cancel();
        if (myValues == null || myValues.length == 0) return;
        myTo = myValues[myValues.length - 1];
        // With one value, the start value is read through the getter at this moment.
        myFrom = myValues.length > 1 ? myValues[0] : getValue();
        myElapsedMs = 0;
        if (myTarget instanceof DisplayObject && ((DisplayObject) myTarget).stage != null) {
            myStage = ((DisplayObject) myTarget).stage;
        } else {
            myStage = Stage.getThreadInstance();
        }
        Object[] list = myListeners.toArray();
        for (Object l : list) {
            ((AnimatorListener) l).onAnimationStart(this);
        }
        // Clearing myStage keeps isRunning() false, so this path needs no stop(); listeners hear
        // start and then end within the same call.
        if (myStage == null || myDuration <= 0) {
            // no frame clock (or no time): straight to the end
            myStage = null;
            setValue(myTo);
            for (Object l : list) {
                ((AnimatorListener) l).onAnimationEnd(this);
            }
            return;
        }
        myStage.ticker.onTick.add(onTick);
    }

    @Override
    public void cancel() {
        // Cancel on an idle animator does nothing. Otherwise every listener hears
        // onAnimationCancel first, and then every listener hears onAnimationEnd.
        if (!isRunning()) return;
        stop();
        Object[] list = myListeners.toArray();
        for (Object l : list) {
            ((AnimatorListener) l).onAnimationCancel(this);
        }
        for (Object l : list) {
            ((AnimatorListener) l).onAnimationEnd(this);
        }
    }

    private void stop() {
        // Needs a non-null myStage; cancel() checks isRunning() first, and onTick only runs while
        // registered.
        myStage.ticker.onTick.remove(onTick);
        myStage = null;
    }

    private float getValue() {
        try {
            // The cast unboxes, so the getter must return a float; any reflection failure is
            // rethrown unchecked.
            return (Float) myGetter.invoke(myTarget);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void setValue(float value) {
        try {
            mySetter.invoke(myTarget, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

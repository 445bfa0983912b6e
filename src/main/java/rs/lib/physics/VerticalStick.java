/*
 * Runs a spring model and writes its angle into a sprite's rotation. setPlay hooks tick onto a
 * stage ticker, and dispose unhooks it and drops the sprite.
 */
package rs.lib.physics;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;

/**
 * A stick standing on its pivot, swayed by a force against its spring: each frame of the stage
 * while playing, the angle moves toward force / tensionK, the speed damped by speedDragFactor.
 * The angle is the sprite's rotation.
 */
public class VerticalStick {
    /**
     * Fixed physics step of one sixtieth of a second. tick runs whole steps to cover the elapsed
     * time.
     */
    private static final float STEP_SEC = 1 / 60f;

    private DisplayObject mySprite;
    private String myName;
    private float myTensionK = 1;
    private float mySpeedDragFactor = 0.95f;
    private float myForce;
    private float myAngle;
    private float mySpeed;
    private Stage myStage;

    private EventListener onFrame = new EventListener() {
        @Override
        public void onEvent(Event event) {
            tick(myStage.ticker.lastDeltaMs);
        }
    };

    public VerticalStick(DisplayObject sprite) {
        mySprite = sprite;
    }

    public void tick(float deltaMs) {
        // The frame time is converted to steps and clamped to 1..10. For example, 33 ms gives
        // round(1.98) = 2 steps, and a 500 ms stall gives only 10.
        int steps = Math.max(1, Math.min(10, Math.round(deltaMs / 1000f / STEP_SEC)));
        for (int i = 0; i < steps; i++) {
            // Speed is updated first from the spring's net force and damped, and the new speed
            // then moves the angle.
            mySpeed = (mySpeed + (myForce - myTensionK * myAngle) * STEP_SEC) * mySpeedDragFactor;
            myAngle += mySpeed * STEP_SEC;
        }
        if (mySprite != null) mySprite.setRotation(myAngle);
    }

    public void setPlay(boolean value) {
        // Playing is tracked by myStage being non-null, so a repeated call with the same value
        // does nothing.
        if ((myStage != null) == value) return;
        if (value) {
            // Prefers the sprite's own stage, else the stage of the current thread. With neither,
            // nothing is hooked and play stays off.
            myStage = mySprite != null && mySprite.stage != null ? mySprite.stage : Stage.getThreadInstance();
            if (myStage != null) myStage.ticker.onTick.add(onFrame);
        } else {
            myStage.ticker.onTick.remove(onFrame);
            myStage = null;
        }
    }

    /**
     * Back to rest, upright.
     */
    public void reset() {
        myAngle = 0;
        mySpeed = 0;
        if (mySprite != null) mySprite.setRotation(0);
    }

    public void setForce(float force) {
        myForce = force;
    }

    public float getAngle() {
        return myAngle;
    }

    public void setTensionK(float value) {
        myTensionK = value;
    }

    public void setSpeedDragFactor(float value) {
        mySpeedDragFactor = value;
    }

    public DisplayObject getSprite() {
        return mySprite;
    }

    public void setSprite(DisplayObject sprite) {
        mySprite = sprite;
    }

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        myName = name;
    }

    public void dispose() {
        setPlay(false);
        mySprite = null;
    }
}

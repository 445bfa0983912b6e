/*
 * Spawns and animates puff sprites as this container's children. Each stage tick calls step() with
 * the frame's delta. step() first emits puffs at an interval set by the density factor, then ages,
 * moves, grows and fades every child, dropping those past their life. The listener is registered
 * only while on a stage and playing. saturate() runs the same step without a ticker.
 */
package yo.lib.effects.smoke;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;

/**
 * Chimney smoke: while playing on stage, puffs rise from (0, 0), drift with the wind (m/s, to the
 * right when positive), grow and fade over their life; cold air lifts them faster.
 */
public class Smoke extends DisplayObjectContainer {
    private static final float LIFE_MS = 6000;
    private static final float EMIT_MS = 500;
    /**
     * Rise is in units per ms at 10 degrees or warmer; drift is units per ms for each m/s of wind.
     */
    private static final float RISE = 0.02f;
    private static final float DRIFT = 0.004f;

    public boolean rotationEnabled = true;
    private Texture[] myTextures;
    private int myDensityFactor = 1;
    private float myWindSpeed;
    private float myTemperature = 10;
    private boolean myIsPlay;
    private float myEmitMs;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            step(stage.ticker.lastDeltaMs);
        }
    };

    private static class Puff extends Sprite {
        float age;

        Puff(Texture texture) {
            super(texture);
        }
    }

    public void setPuffTextures(Texture[] textures) {
        myTextures = textures;
    }

    public void setDensityFactor(int value) {
        myDensityFactor = value;
    }

    public void setTemperature(float value) {
        myTemperature = value;
    }

    public float getWindSpeed() {
        return myWindSpeed;
    }

    public void setWindSpeed(float value) {
        myWindSpeed = value;
    }

    public boolean isPlay() {
        return myIsPlay;
    }

    public void setPlay(boolean value) {
        myIsPlay = value;
        updateTicking();
    }

    @Override
    protected void doStageAdded() {
        updateTicking();
    }

    @Override
    protected void doStageRemoved() {
        stage.ticker.onTick.remove(onTick);
    }

    /**
     * Off stage nothing is added, and doStageAdded calls this again, so a setPlay(true) made
     * before attaching takes effect then.
     */
    private void updateTicking() {
        if (stage == null) return;
        if (myIsPlay) stage.ticker.onTick.add(onTick);
        else stage.ticker.onTick.remove(onTick);
    }

    public void clearPuffs() {
        while (children.size() != 0) {
            removeChild(children.get(0));
        }
    }

    /**
     * Fills the air with puffs as if the smoke had been going for a whole puff life.
     */
    public void saturate() {
        // Sixty 100 ms steps. With density 1 this leaves 12 puffs, emitted at 500, 1000... 6000
        // ms, the oldest aged 5600 ms.
        for (float t = 0; t < LIFE_MS; t += 100) {
            step(100);
        }
    }

    private void step(float deltaMs) {
        myEmitMs += deltaMs;
        // Density 2 gives 250 ms. Density 0 makes the float interval infinite, so nothing is
        // emitted.
        float interval = EMIT_MS / myDensityFactor;
        // A loop rather than an if, so one long frame emits every puff it spans.
        while (myEmitMs >= interval && myTextures != null && myTextures.length != 0) {
            myEmitMs -= interval;
            Puff p = new Puff(myTextures[(int) (Math.random() * myTextures.length)]);
            if (rotationEnabled) p.setRotation((float) (Math.random() * 2 * Math.PI));
            addChild(p);
        }
        // Below 10 degrees the rise grows by a thirtieth per degree: at -20 it is 2 * RISE per ms.
        float rise = RISE * (1 + Math.max(0, 10 - myTemperature) / 30) * deltaMs;
        for (int i = children.size() - 1; i >= 0; i--) {
            // Every child must be a Puff, since only step() adds children here.
            Puff p = (Puff) children.get(i);
            p.age += deltaMs;
            if (p.age >= LIFE_MS) {
                removeChild(p);
                continue;
            }
            // Over a life, k goes from 0 to 1, so scale runs 0.5 to 1.5 and alpha 1 to 0.
            float k = p.age / LIFE_MS;
            p.setY(p.getY() - rise);
            p.setX(p.getX() + myWindSpeed * DRIFT * deltaMs);
            p.setScale(0.5f + k);
            p.setAlpha(1 - k);
        }
    }

    @Override
    protected void doDispose() {
        if (stage != null) stage.ticker.onTick.remove(onTick);
    }
}

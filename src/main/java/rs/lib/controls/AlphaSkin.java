/*
 * updateLook() recomputes the look from the stage's UiManager on each change of id, pressed state
 * or size, on a scheme change and on each highlight frame. The scheme and frame listeners live
 * only while the skin is on a stage: doStageAdded adds them and doStageRemoved drops them.
 * startHighlight called off stage defers the frame listener until the skin is added.
 */
package rs.lib.controls;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Quad;

/**
 * Background skin: a Quad sized to the skin, coloured and made transparent by colour scheme ids
 * (no alpha id = invisible), more opaque while pressed, pulsing while highlighted.
 */
public class AlphaSkin extends RsControl {
    private static final float PRESSED_ALPHA_ADD = 0.3f;
    private static final float HIGHLIGHT_ALPHA = 0.7f;
    private static final float HIGHLIGHT_PERIOD_MS = 1000;

    private final Quad myQuad;
    private String myAlphaSchemeId;
    private String myColorSchemeId;
    private boolean myIsPressed;
    private boolean myIsHighlighted;
    private float myHighlightMs;

    private final EventListener onSchemeChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            updateLook();
        }
    };

    private final EventListener onFrame = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Pulse time is the sum of frame deltas, and startHighlight() resets it, so each
            // highlight starts at the base alpha.
            myHighlightMs += stage.ticker.lastDeltaMs;
            updateLook();
        }
    };

    public AlphaSkin(Quad quad) {
        myQuad = quad;
        addChild(quad);
    }

    public void setAlphaSchemeId(String id) {
        myAlphaSchemeId = id;
        updateLook();
    }

    public void setColorSchemeId(String id) {
        myColorSchemeId = id;
        updateLook();
    }

    public void setPressed(boolean value) {
        myIsPressed = value;
        updateLook();
    }

    public void startHighlight() {
        if (myIsHighlighted) return;
        myIsHighlighted = true;
        myHighlightMs = 0;
        if (stage != null) stage.ticker.onTick.add(onFrame);
    }

    public void stopHighlight() {
        if (!myIsHighlighted) return;
        myIsHighlighted = false;
        // Redraws at once so the last pulse frame does not stay visible once frames stop.
        if (stage != null) stage.ticker.onTick.remove(onFrame);
        updateLook();
    }

    public boolean isHighlighted() {
        return myIsHighlighted;
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        stage.getUiManager().onSchemeChange.add(onSchemeChange);
        if (myIsHighlighted) stage.ticker.onTick.add(onFrame);
        updateLook();
    }

    @Override
    protected void doStageRemoved() {
        stage.getUiManager().onSchemeChange.remove(onSchemeChange);
        stage.ticker.onTick.remove(onFrame);
    }

    @Override
    protected void doLayout() {
        myQuad.setSize(myWidth, myHeight);
        updateLook();
    }

    private void updateLook() {
        UiManager ui = stage == null ? null : stage.getUiManager();
        // Off stage or without ids, alpha is 0 and the colour black.
        float alpha = myAlphaSchemeId != null && ui != null ? ui.getSchemeFloat(myAlphaSchemeId) : 0;
        int color = myColorSchemeId != null && ui != null ? ui.getSchemeInt(myColorSchemeId) : 0x000000;
        // Pressed adds 0.3, capped at 1: alpha 0.8 becomes 1 and alpha 0 becomes 0.3, so even an
        // invisible skin shows a press.
        if (myIsPressed) alpha = Math.min(1, alpha + PRESSED_ALPHA_ADD);
        if (myIsHighlighted) {
            // k goes from 0 to 1 and back once per 1000 ms. At 0 ms alpha is the base, at 500 ms
            // it is 0.7, with a linear blend between.
            float k = 0.5f - 0.5f * (float) Math.cos(2 * Math.PI * myHighlightMs / HIGHLIGHT_PERIOD_MS);
            alpha = alpha + (HIGHLIGHT_ALPHA - alpha) * k;
        }
        myQuad.setColor(color);
        myQuad.setAlpha(alpha);
    }
}

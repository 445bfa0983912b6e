/*
 * Draws a flock of small dark quads in one container built in doCreateDob. With COUNT at 3 they
 * sit 150 vector units apart, at 20, 30 and 40 % of the vector height. While the part plays,
 * onTick on the stage ticker moves every bird right by a step scaled to the frame time. A bird
 * that would pass the land width starts again at x 0. Attach colours the flock by distance and
 * syncs the ticker to the play state; light changes recolour it, and detach stops the ticker.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * A few birds crossing the land from left to right while playing, in the upper half of the vector
 * height, coloured by their distance.
 */
public class BirdsPart extends LandscapePart {
    private static final int COUNT = 3;
    private static final float SPEED = 0.05f;
    /**
     * Read only in doCreateDob, so setVectorHeight must come before the dob is built; later calls
     * don't move birds already placed.
     */
    private float myVectorHeight = 1000;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            // Example: SPEED 0.05 over a 16 ms frame at vector scale 1 gives dx 0.8 px per frame.
            float dx = SPEED * stageModel.ticker.lastDeltaMs * getVectorScale();
            float width = getLandscape().getLand().getWidth();
            DisplayObjectContainer c = (DisplayObjectContainer) getDob();
            for (int i = 0; i < c.children.size(); i++) {
                DisplayObject bird = c.getChildAt(i);
                // Past the edge the overshoot is dropped and the bird restarts exactly at 0.
                bird.setX(bird.getX() + dx > width ? 0 : bird.getX() + dx);
            }
        }
    };

    public BirdsPart(float distance, String name, String anchor) {
        super(name, anchor);
        myDistance = distance;
    }

    public void setVectorHeight(int height) {
        myVectorHeight = height;
    }

    @Override
    protected DisplayObject doCreateDob() {
        DisplayObjectContainer c = new DisplayObjectContainer();
        float s = getVectorScale();
        for (int i = 0; i < COUNT; i++) {
            Quad bird = new Quad();
            bird.setSize(8 * s, 3 * s);
            bird.setColor(0x202020);
            bird.setX(i * 150 * s);
            bird.setY((0.2f + 0.1f * i) * myVectorHeight * s);
            c.addChild(bird);
        }
        return c;
    }

    @Override
    protected void doAttach() {
        setDistanceColorTransform(getDob(), myDistance);
        doPlay(isPlay());
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        // Only full or light changes recolour; day or weather changes alone leave the birds as
        // they are.
        if (delta.all || delta.light) setDistanceColorTransform(getDob(), myDistance);
    }

    @Override
    protected void doPlay(boolean value) {
        if (value) stageModel.ticker.onTick.add(onTick);
        else stageModel.ticker.onTick.remove(onTick);
    }

    @Override
    protected void doDetach() {
        // Goes through doPlay(false) so the tick listener never outlives the attachment.
        doPlay(false);
    }
}

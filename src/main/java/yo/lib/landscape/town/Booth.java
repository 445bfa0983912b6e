/*
 * Dresses a booth landscape part with one randomly chosen poster and keeps its tint in step with
 * the stage light. On attach it builds the poster from the land's sprite tree, scales and places
 * it to cover the "stub" placeholder inside "container", clips the container to the stub's bounds
 * and swaps the stub out. Each full or light change of the stage model then re-tints the snow,
 * body and container children.
 */
package yo.lib.landscape.town;

import rs.lib.D;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Booth extends LandscapePart {

    public static final float DISTANCE = 205;

    private static final int POSTER_SYMBOL_COUNT = 10;

    private Sprite myPoster;
    private float myPosterContainerHeight;
    private Rectangle myClipRect = new Rectangle();

    public Booth(String name) {
        super(name);
    }

    @Override
    protected void doInit () {
        setDistance(DISTANCE);
    }

    @Override
    protected void doAttach() {

        // Index 0 to 9, shifted to 1 to 10 below, so keys run "Poster1" to "Poster10"; screen
        // shooting pins it to "Poster6".
        int posterIndex = (int)(Math.random() * POSTER_SYMBOL_COUNT);
        if(D.SCREEN_SHOOTING) posterIndex = 5;
        posterIndex++;
        String posterKey = "Poster" + posterIndex;

        DisplayObjectContainer container = (DisplayObjectContainer)getContentContainer().getChildByName("container");

        Sprite stub = (Sprite)container.getChildByName("stub");
        myPoster = (Sprite)getLandscape().getLand().spriteTree.buildDobForKey(posterKey);

        // With no sprite for the key the stub stays in place and no tint is applied here.
        if(myPoster == null) return;

        myPosterContainerHeight = stub.getHeight();
        // Fit the height to the stub first; if that leaves the poster narrower than the stub,
        // scale to the stub width instead, so the poster covers the stub on both axes. Stub 100x50
        // and poster 200x200 give 0.25, width 50 < 100, so 0.5.
        float scale = myPosterContainerHeight / myPoster.getHeight();

        if(stub.getWidth() > myPoster.getWidth() * scale) {
            scale = stub.getWidth() / myPoster.getWidth();
        }

        myPoster.setScaleX(scale);
        myPoster.setScaleY(scale);
        // Shifts left by a random part of the poster's extra width, so a random slice shows
        // through the clip.
        myPoster.setX((float)(-Math.random() * (myPoster.getWidth() - stub.getWidth())));
        myPoster.setY(stub.getHeight()/2 - myPoster.getHeight()/2);

        container.setClipRect(myClipRect);
        myClipRect.x = 0;
        myClipRect.y = 0;
        myClipRect.width = stub.getWidth();
        myClipRect.height = stub.getHeight();

        // Index 0 keeps the poster behind the container's other children.
        container.addChildAt(myPoster, 0);

        if(stub.parent != null) {
            container.removeChild(stub);
        }

        update();

    }

    @Override
    protected void doDetach() {

    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if(delta.all) {
            update();
        }
        else
        if(delta.light) {
            updateLight();
        }
    }

    private void update() {
        updateLight();
    }

    private void updateLight() {
        DisplayObject snow;

        snow = getContentContainer().getChildByName("snow");
        if(snow != null) {
            float[] ct = snow.requestColorTransform();
            stageModel.findColorTransform(ct, DISTANCE, "snow");
            snow.applyColorTransform();
        }

        DisplayObject body = getContentContainer().getChildByName("body");
        float[] ct = body.requestColorTransform();
        stageModel.findColorTransform(ct, DISTANCE);
        body.applyColorTransform();

        DisplayObject container = getContentContainer().getChildByName("container");
        float[] lct = container.requestColorTransform();
        stageModel.findColorTransform(lct, DISTANCE, "light");
        container.applyColorTransform();
    }
}

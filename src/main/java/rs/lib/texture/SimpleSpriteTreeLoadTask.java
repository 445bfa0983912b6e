/*
 * Keeps one assets path and, when started, loads the sprite tree at it through the base class
 * load, naming the task after the path.
 */
package rs.lib.texture;

import rs.lib.pixi.PixiRenderer;

/**
 * Loads the sprite tree at one assets path.
 */
public class SimpleSpriteTreeLoadTask extends SpriteTreeLoadTask {
    private final String myPath;

    public SimpleSpriteTreeLoadTask(PixiRenderer renderer, String path) {
        super(renderer);
        myPath = path;
        setName("SimpleSpriteTreeLoadTask " + path);
    }

    @Override
    protected void doStart() {
        load(myPath);
    }
}

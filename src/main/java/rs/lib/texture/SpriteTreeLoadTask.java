/*
 * Loads a sprite tree for a renderer synchronously: load reads PATH.json, then loads PATH.png with
 * a nested texture task started inline, and builds the tree from both. Either failure ends this
 * task with that error and leaves the tree null; subclasses choose the path by calling load from
 * doStart.
 */
package rs.lib.texture;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.SimpleTextureLoadTask;
import rs.lib.task.Task;

/**
 * Loads a SpriteTree: the tree PATH.json and its image PATH.png from assets. Disposing the task
 * disposes the tree with its texture.
 */
public class SpriteTreeLoadTask extends Task {
    protected final PixiRenderer myRenderer;
    protected SpriteTree mySpriteTree;

    public SpriteTreeLoadTask(PixiRenderer renderer) {
        myRenderer = renderer;
    }

    public SpriteTree getSpriteTree() {
        return mySpriteTree;
    }

    protected void load(String path) {
        JSONObject json;
        try {
            json = JsonUtil.loadFromAssets(path + ".json");
        } catch (Exception e) {
            errorFinish(e);
            return;
        }
        SimpleTextureLoadTask task = new SimpleTextureLoadTask(myRenderer, path + ".png");
        task.start();
        // The texture task is read as soon as start returns, with only its error checked.
        if (task.getError() != null) {
            errorFinish(task.getError());
            return;
        }
        mySpriteTree = new SpriteTree(task.getTexture(), json);
        done();
    }

    @Override
    protected void doDispose() {
        if (mySpriteTree != null) mySpriteTree.dispose();
        mySpriteTree = null;
    }
}

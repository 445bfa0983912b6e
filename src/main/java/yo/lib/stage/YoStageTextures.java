/*
 * Collects every texture the stage needs into one CompositeTask, which requestLoadTask builds on
 * first call. Each subtask is also kept in a public field, so other code can read the loaded
 * atlas, sprite trees or single textures from it once loading has run. These fields stay null
 * until requestLoadTask is called. dispose() releases the results and the tasks and sets the
 * fields back to null, so a later requestLoadTask builds a fresh composite.
 */
package yo.lib.stage;

import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.SimpleTextureLoadTask;
import rs.lib.task.CompositeTask;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTreeLoadTask;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;

public class YoStageTextures {
    /**
     * Non-null exactly while the subtask fields are populated; dispose() uses it as the guard for
     * all of them.
     */
    public CompositeTask myLoadTask;
    public TextureAtlasLoadTask skyAtlasTask;
    public SpriteTreeLoadTask landscapeShareTask;
    public SpriteTreeLoadTask aircraftsTask;
    public BaseTextureLoadTask overcastTextureTask;
    public BaseTextureLoadTask starTextureTask;
    public BaseTextureLoadTask waveTextureTask;
    public BaseTextureLoadTask rainTextureTask;
    public BaseTextureLoadTask snowTextureTask;

    private PixiRenderer myRenderer;

    public YoStageTextures(PixiRenderer renderer) {
        myRenderer = renderer;
    }

    /**
     * This is a no-op before requestLoadTask(). Afterwards every task field is dereferenced. The
     * atlas and each single-texture task's texture are null-checked before disposal. Textures and the
     * atlas are disposed before their tasks, while the sprite-tree tasks only dispose the task.
     */
    public void dispose() {
        if (myLoadTask == null) return;
        TextureAtlas atlas = skyAtlasTask.getAtlas();
        if (atlas != null) {
            atlas.dispose();
        }
        skyAtlasTask.dispose();
        skyAtlasTask = null;

        if (overcastTextureTask.getTexture() != null) overcastTextureTask.getTexture().dispose();
        overcastTextureTask.dispose();
        overcastTextureTask = null;

        if (starTextureTask.getTexture() != null) starTextureTask.getTexture().dispose();
        starTextureTask.dispose();
        starTextureTask = null;

        if (waveTextureTask.getTexture() != null) waveTextureTask.getTexture().dispose();
        waveTextureTask.dispose();
        waveTextureTask = null;

        if (rainTextureTask.getTexture() != null) rainTextureTask.getTexture().dispose();
        rainTextureTask.dispose();
        rainTextureTask = null;

        if (snowTextureTask.getTexture() != null) snowTextureTask.getTexture().dispose();
        snowTextureTask.dispose();
        snowTextureTask = null;

        landscapeShareTask.dispose();
        landscapeShareTask = null;

        aircraftsTask.dispose();
        aircraftsTask = null;

        // The composite is disposed last, after each of its subtasks has been released
        // individually.
        myLoadTask.dispose();
        myLoadTask = null;
    }

    public CompositeTask requestLoadTask() {
        // Repeated calls return the same composite, so the loads are queued only once per
        // lifetime.
        if (myLoadTask == null) {
            CompositeTask composite = new CompositeTask();
            composite.setName("YoStageTextures");
            {
                // The sky atlas is the only task given a filtering setting.
                TextureAtlasLoadTask t = new TextureAtlasLoadTask(myRenderer, "sky");
                t.filtering = 2;
                composite.add(t);
                skyAtlasTask = t;
            }

            {
                // Both sprite-tree tasks are released in dispose() only through their own dispose,
                // with no separate texture step.
                SpriteTreeLoadTask t = new SimpleSpriteTreeLoadTask(myRenderer, "landscape_share");
                landscapeShareTask = t;
                composite.add(t);
            }

            {
                SpriteTreeLoadTask t = new SimpleSpriteTreeLoadTask(myRenderer, "clip/stage/sky/aircrafts");
                aircraftsTask = t;
                composite.add(t);
            }

            {
                // The five single-image tasks below share one pattern: each texture is disposed in
                // dispose() before its task.
                SimpleTextureLoadTask t = new SimpleTextureLoadTask(myRenderer, "oc1.png");
                composite.add(t);
                overcastTextureTask = t;
            }

            {
                SimpleTextureLoadTask t = new SimpleTextureLoadTask(myRenderer, "star.png");
                composite.add(t);
                starTextureTask = t;
            }

            {
                SimpleTextureLoadTask t = new SimpleTextureLoadTask(myRenderer, "wave.png");
                composite.add(t);
                waveTextureTask = t;
            }

            {
                SimpleTextureLoadTask t = new SimpleTextureLoadTask(myRenderer, "rain.png");
                composite.add(t);
                rainTextureTask = t;
            }

            {
                SimpleTextureLoadTask t = new SimpleTextureLoadTask(myRenderer, "snow.png");
                composite.add(t);
                snowTextureTask = t;
            }

            // The composite is published only after all eight subtasks are added and stored, so a
            // non-null myLoadTask always comes with non-null task fields.
            myLoadTask = composite;
        }
        return myLoadTask;
    }
}

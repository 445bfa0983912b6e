/*
 * Loads a texture atlas synchronously in doStart: it first parses the frames of the JSON into
 * named rectangles, then loads the image with a nested texture task, sets its filtering and builds
 * the atlas. Any parse or image failure ends the task with that error and leaves getAtlas null.
 */
package rs.lib.texture;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import rs.lib.json.JsonUtil;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.SimpleTextureLoadTask;
import rs.lib.task.Task;

/**
 * Loads the atlas NAME from assets: the image NAME.png and the regions NAME.json,
 * {"frames": {"regionName": {"frame": {"x": 0, "y": 0, "w": 16, "h": 16}}, ...}}.
 * filtering is given to the texture (0 nearest, 1 linear, 2 mipmaps).
 */
public class TextureAtlasLoadTask extends Task {
    /**
     * Read in doStart, so it must be set before start().
     */
    public int filtering = 1;

    private final PixiRenderer myRenderer;
    private final String myName;
    private TextureAtlas myAtlas;

    public TextureAtlasLoadTask(PixiRenderer renderer, String name) {
        myRenderer = renderer;
        myName = name;
        setName("TextureAtlasLoadTask " + name);
    }

    public TextureAtlas getAtlas() {
        return myAtlas;
    }

    @Override
    protected void doStart() {
        HashMap<String, Rectangle> regions = new HashMap<String, Rectangle>();
        try {
            JSONObject frames = JsonUtil.loadFromAssets(myName + ".json").getJSONObject("frames");
            Iterator<String> keys = frames.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject f = frames.getJSONObject(key).getJSONObject("frame");
                // Each entry becomes Rectangle(x, y, w, h): frame {x 0, y 0, w 16, h 16} gives a
                // 16 by 16 region at the origin; a missing field throws and fails the task.
                regions.put(key, new Rectangle(f.getInt("x"), f.getInt("y"), f.getInt("w"), f.getInt("h")));
            }
        } catch (Exception e) {
            errorFinish(e);
            return;
        }
        SimpleTextureLoadTask task = new SimpleTextureLoadTask(myRenderer, myName + ".png");
        // Started inline, so its result is read right after start returns.
        task.start();
        if (task.getError() != null) {
            errorFinish(task.getError());
            return;
        }
        task.getTexture().filtering = filtering;
        myAtlas = new TextureAtlas(task.getTexture(), regions);
        done();
    }
}

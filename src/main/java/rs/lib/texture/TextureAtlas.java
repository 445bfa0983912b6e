/*
 * Hands out textures and sprites of one shared base texture by region name; each call makes a new
 * Texture over the stored rectangle.
 */
package rs.lib.texture;

import java.util.HashMap;

import rs.lib.D;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;

/**
 * Named regions of one base texture.
 */
public class TextureAtlas {
    private BaseTexture myBaseTexture;
    private final HashMap<String, Rectangle> myRegions;

    public TextureAtlas(BaseTexture baseTexture, HashMap<String, Rectangle> regions) {
        myBaseTexture = baseTexture;
        myRegions = regions;
    }

    /**
     * null (reported) for an unknown name.
     */
    public Texture createTexture(String name) {
        Rectangle r = myRegions.get(name);
        if (r == null) {
            // An unknown name is logged and gives null, which createImage passes straight on to
            // the Sprite.
            D.severe("TextureAtlas.createTexture(), region missing, name=" + name);
            return null;
        }
        return new Texture(myBaseTexture, r);
    }

    public Sprite createImage(String name) {
        return new Sprite(createTexture(name));
    }

    public BaseTexture getBaseTexture() {
        return myBaseTexture;
    }

    public void dispose() {
        // Disposes the base texture that every texture made by this atlas shares.
        myBaseTexture.dispose();
        myBaseTexture = null;
    }
}

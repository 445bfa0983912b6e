package rs.lib.font;

import rs.lib.pixi.TextureManager;
import rs.lib.texture.TextureAtlas;

/**
 * The texture manager and UI atlas that text drawing uses on a stage.
 */
public class FontAtlas {
    private TextureManager myTextureManager;
    private TextureAtlas myAtlas;

    public void setup(TextureManager textureManager, TextureAtlas atlas) {
        myTextureManager = textureManager;
        myAtlas = atlas;
    }

    public TextureManager getTextureManager() {
        return myTextureManager;
    }

    public TextureAtlas getAtlas() {
        return myAtlas;
    }
}

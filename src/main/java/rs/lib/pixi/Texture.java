/*
 * Pairs a base texture with the rectangle of it that this texture covers; both are set by the
 * constructor and only read afterwards.
 */
package rs.lib.pixi;

/**
 * A region (frame) of a BaseTexture.
 */
public class Texture {
    private BaseTexture myBaseTexture;
    private Rectangle myFrame;

    public Texture(BaseTexture baseTexture, Rectangle frame) {
        myBaseTexture = baseTexture;
        myFrame = frame;
    }

    public BaseTexture getBaseTexture() {
        return myBaseTexture;
    }

    public Rectangle getFrame() {
        return myFrame;
    }
}

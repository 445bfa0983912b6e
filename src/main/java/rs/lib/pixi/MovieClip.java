/*
 * A Sprite that swaps its texture among a fixed array. The first texture shows at construction,
 * and an empty array gives no texture.
 */
package rs.lib.pixi;

/**
 * Frame animation: one texture per frame, shown by frame index.
 */
public class MovieClip extends Sprite {
    private Texture[] myTextures;
    private int myFrame;

    public MovieClip(Texture[] textures) {
        super(textures.length == 0 ? null : textures[0]);
        myTextures = textures;
    }

    public Texture[] getTextures() {
        return myTextures;
    }

    public int getFrameCount() {
        return myTextures.length;
    }

    public int getFrame() {
        return myFrame;
    }

    public void gotoAndStop(int frame) {
        if (myTextures.length == 0) return;
        // Out-of-range frames clamp: with 5 textures, -3 shows frame 0 and 9 shows frame 4.
        myFrame = Math.max(0, Math.min(frame, myTextures.length - 1));
        myTexture = myTextures[myFrame];
    }
}

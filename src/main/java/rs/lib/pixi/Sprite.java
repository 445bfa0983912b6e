package rs.lib.pixi;

/**
 * Draws a Texture; its size is the texture frame times the scale.
 */
public class Sprite extends DisplayObjectContainer {
    protected Texture myTexture;

    public Sprite(Texture texture) {
        myTexture = texture;
    }

    public Texture getTexture() {
        return myTexture;
    }

    public void setTexture(Texture texture) {
        myTexture = texture;
    }

    public float getWidth() {
        return myTexture == null ? 0 : Math.abs(myScaleX) * myTexture.getFrame().width;
    }

    public float getHeight() {
        return myTexture == null ? 0 : Math.abs(myScaleY) * myTexture.getFrame().height;
    }

    /**
     * The hit area, else the texture frame.
     */
    @Override
    public boolean hitTest(float x, float y) {
        if (hitArea != null) return hitArea.contains(x, y);
        if (myTexture == null) return false;
        Rectangle f = myTexture.getFrame();
        return x >= 0 && y >= 0 && x < f.width && y < f.height;
    }
}

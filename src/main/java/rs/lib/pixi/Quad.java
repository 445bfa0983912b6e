package rs.lib.pixi;

/**
 * Solid colour rectangle, width x height from (0, 0); each of its four corners (0 top left,
 * 1 top right, 2 bottom left, 3 bottom right) may take its own colour for gradients.
 */
public class Quad extends Sprite {
    private float myWidth;
    private float myHeight;
    private final int[] myVertexColors = new int[] {0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};

    public Quad() {
        super(null);
    }

    @Override
    public float getWidth() {
        return myWidth;
    }

    public void setWidth(float value) {
        myWidth = value;
    }

    @Override
    public float getHeight() {
        return myHeight;
    }

    public void setHeight(float value) {
        myHeight = value;
    }

    public void setSize(float width, float height) {
        myWidth = width;
        myHeight = height;
    }

    /**
     * Sets all four corners to the opaque rgb colour.
     */
    @Override
    public void setColor(int value) {
        super.setColor(value);
        for (int i = 0; i < 4; i++) {
            myVertexColors[i] = 0xff000000 | value;
        }
    }

    /**
     * Colour of one corner as 0xAARRGGBB (0x0 = transparent, 0x80000000 = half black).
     */
    public void setVertexColor24(int vertexIndex, int argb) {
        myVertexColors[vertexIndex] = argb;
    }

    public int getVertexColor(int vertexIndex) {
        return myVertexColors[vertexIndex];
    }

    /**
     * The hit area, else the quad's rectangle.
     */
    @Override
    public boolean hitTest(float x, float y) {
        if (hitArea != null) return hitArea.contains(x, y);
        return x >= 0 && y >= 0 && x < myWidth && y < myHeight;
    }
}

package yo.lib.stage.landscape;

import rs.lib.Range;
import rs.lib.texture.SpriteTree;

/**
 * The land of a landscape, the "land" layer above the sky: its size in content pixels, the scale
 * of its art and the sprite tree of the current season (symbols of the land are built from it).
 */
public class LandPart extends LandscapePart {
    public SpriteTree spriteTree;
    public int skyHorizonLevel = -1;
    public Range skyLevelRange;
    public LandscapePart hitPointChecker;
    private float myWidth;
    private float myHeight;
    private float myScale = 1;

    public LandPart() {
        super("land");
    }

    public void setSize(int width, int height) {
        myWidth = width;
        myHeight = height;
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public void setScale(float scale) {
        myScale = scale;
    }

    public float getScale() {
        return myScale;
    }

    public void setSkyHorizonLevel(int level) {
        skyHorizonLevel = level;
    }

    public void setSkyLevelRange(Range range) {
        skyLevelRange = range;
    }

    public void setHitPointChecker(LandscapePart checker) {
        hitPointChecker = checker;
    }

    /**
     * Lays the landscape out again for the new size.
     */
    public void apply() {
        getLandscape().invalidate();
    }
}

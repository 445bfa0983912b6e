package yo.lib.stage.sky;

/**
 * Sky layout data shared by the stage and the screen: the y of the visible screen top.
 */
public class SkyModel {
    public float screenTopY;

    public void setScreenTopY(float y) {
        screenTopY = y;
    }
}

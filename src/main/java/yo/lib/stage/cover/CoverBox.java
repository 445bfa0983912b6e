package yo.lib.stage.cover;

import rs.lib.display.RsBox;
import rs.lib.pixi.Rectangle;

import yo.lib.stage.YoStage;

/**
 * Layer over the visible part of the landscape.
 */
public class CoverBox extends RsBox {
    public CoverBox(YoStage stage) {
        name = "cover";
    }

    public void setBounds2(Rectangle r) {
        setBounds(r.x, r.y, r.width, r.height);
    }
}

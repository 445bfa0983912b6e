package yo.lib.stage.sky.space;

import rs.lib.display.RsBox;

import yo.lib.stage.YoStage;

/**
 * Stand-in for the sun glow layer over the stage (a GL light effect); it draws nothing.
 */
public class SunGlowBox extends RsBox {
    public SunGlowBox(YoStage stage) {
        name = "sunGlow";
    }
}

/*
 * What a landscape needs from its host: the stage model and the classic sky.
 */
package yo.lib.stage.landscape;

import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.sky.ClassicSky;

public interface ILandscapeHost {
    YoStageModel getStageModel();

    ClassicSky getClassicSky();
}

package yo.lib.stage.model;

import yo.lib.model.location.moment.MomentModelDelta;

/**
 * What changed in the stage model; null momentModelDelta when the moment model did not change.
 */
public class YoStageModelDelta {
    public boolean all;
    public boolean light;
    public boolean weather;
    public boolean day;
    public MomentModelDelta momentModelDelta;
}

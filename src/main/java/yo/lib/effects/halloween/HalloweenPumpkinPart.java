/*
 * Draws the pumpkin as an orange quad whose size and position are in vector units times the
 * landscape's vector scale. Visibility follows the stage model's local date and is rechecked on
 * attach and on each model change, which also reapplies the distance colour.
 */
package yo.lib.effects.halloween;

import java.util.Date;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Quad;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * A pumpkin at vector (x, y) shown from October 24 to November 1; its size is identityScale,
 * varied at random by up to scaleRadiusPercent.
 */
public class HalloweenPumpkinPart extends LandscapePart {
    public float x;
    public float y;
    public float scaleRadiusPercent;
    public float identityScale = 1;

    public HalloweenPumpkinPart(float distance) {
        super("pumpkin");
        myDistance = distance;
    }

    @Override
    protected DisplayObject doCreateDob() {
        Quad q = new Quad();
        // The random factor falls in [1 - scaleRadiusPercent, 1 + scaleRadiusPercent): 0.2 gives
        // 0.8 to 1.2. It is drawn once per created quad.
        float s = getVectorScale() * identityScale * (1 + (float) (Math.random() * 2 - 1) * scaleRadiusPercent);
        q.setSize(30 * s, 24 * s);
        q.setColor(0xff7518);
        q.setPivotX(15 * s);
        q.setPivotY(24 * s);
        q.setX(x * getVectorScale());
        q.setY(y * getVectorScale());
        return q;
    }

    @Override
    protected void doAttach() {
        update();
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        update();
    }

    private void update() {
        Date d = stageModel.moment.getLocalTime();
        // Date months are zero-based, so 9 is October (24th to 31st) and 10 is November (the 1st).
        getDob().setVisible(d.getMonth() == 9 && d.getDate() >= 24 || d.getMonth() == 10 && d.getDate() == 1);
        setDistanceColorTransform(getDob(), myDistance);
    }
}

package yo.lib.stage.landscape;

import rs.lib.actor.Actor2d;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Point;

/**
 * Actor living in a landscape; distance (metres) is the distance its colours are seen at.
 */
public class LandscapeActor extends Actor2d {
    public float distance = Float.NaN;
    protected Landscape myLandscape;

    public LandscapeActor(Landscape landscape, DisplayObject content) {
        super(content);
        myLandscape = landscape;
    }

    public Landscape getLandscape() {
        return myLandscape;
    }

    /**
     * X of the actor's origin on the stage.
     */
    public float getScreenX() {
        Point p = new Point(0, 0);
        DisplayUtil.localToGlobal(this, p, p);
        return p.x;
    }

    @Override
    protected void doDispose() {
        myLandscape = null;
        super.doDispose();
    }
}

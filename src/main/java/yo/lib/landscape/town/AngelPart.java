package yo.lib.landscape.town;

import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/**
 * Angel statue on the monument, built from the land's "Angel" symbol.
 */
public class AngelPart extends StaticObjectPart {
    public AngelPart(String name) {
        super(name, Monument.DISTANCE);
    }

    @Override
    protected DisplayObject doCreateDob() {
        return createDobForKey("Angel");
    }
}

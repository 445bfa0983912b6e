/*
 * A static part for signs_mc at distance 200, nearer than the runway's 250.
 */
package yo.lib.landscape.airport;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/**
 * Airport signs, signs_mc.
 */
public class Signs extends StaticObjectPart {
    public Signs() {
        super("signs_mc", 200);
    }
}

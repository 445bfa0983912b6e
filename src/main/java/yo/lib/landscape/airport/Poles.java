/*
 * Adds one Pole per DISTANCES entry, named pole1_mc to pole3_mc, at distances 250, 300 and 350.
 */
package yo.lib.landscape.airport;

import yo.lib.stage.landscape.LandscapePart;

/**
 * Airport light poles pole1_mc... with their distances.
 */
public class Poles extends LandscapePart {
    private static final float[] DISTANCES = new float[] {250, 300, 350};

    public Poles() {
        for (int i = 0; i < DISTANCES.length; i++) {
            add(new Pole(DISTANCES[i], "pole" + (i + 1) + "_mc"));
        }
    }
}

/*
 * Adds one Lantern per DISTANCES entry, the i-th named "lantern" + (i + 1) + "_mc", so four
 * lanterns at 100 to 250.
 */
package yo.lib.landscape.airport;

import yo.lib.stage.landscape.LandscapePart;

/**
 * Airport lanterns lantern1_mc... with their distances.
 */
public class Lanterns extends LandscapePart {
    private static final float[] DISTANCES = new float[] {100, 150, 200, 250};

    public Lanterns() {
        for (int i = 0; i < DISTANCES.length; i++) {
            add(new Lantern(DISTANCES[i], "lantern" + (i + 1) + "_mc"));
        }
    }
}

/*
 * Creates seventeen Beacon parts named beacon1_mc to beacon17_mc, each with the distance at its
 * index.
 */
package yo.lib.landscape.airport;

import yo.lib.stage.landscape.LandscapePart;

public class Beacons extends LandscapePart {

	/**
	 * DISTANCES[i] belongs to beacon i+1: index 11 gives beacon12_mc a distance of 200.
	 */
	private static final float[] DISTANCES = new float[]{20, 20, 50, 50, 50, 50, 20, 20, 50, 50, 50, 200, 200, 200, 200, 200,
		200};

	public Beacons () {
		for (int i = 0; i < DISTANCES.length; i++) {
			String path = "beacon" + (i + 1) + "_mc";
			Beacon beacon = new Beacon(path, DISTANCES[i]);
			// Only beacon1_mc sets wantContainer, and AirportEggPart casts the child with that
			// name to a container.
			if (i == 0) beacon.wantContainer = true;
			beacon.interactive = false;
			add(beacon);
		}
	}

}

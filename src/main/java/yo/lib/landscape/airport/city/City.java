/*
 * A static part for city_mc at distance 1500, far beyond the other airport parts.
 */
package yo.lib.landscape.airport.city;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/**
 * Distant city skyline, city_mc.
 */
public class City extends StaticObjectPart {
    public City() {
        super("city_mc", 1500);
    }
}

/*
 * Assembles the town scene in doInit. The sky goes on the root first, then the land gets one
 * season book holding every town part, and the foreground flowers are added to the root last. The
 * cafe part and the street life both receive the same House3Line1 instance, so both work from one
 * house object.
 */
package yo.lib.landscape.town;

import yo.lib.landscape.town.firstLine.House3Line1;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.parts.FlowerForegroundPart;
import yo.lib.stage.landscape.parts.HouseSmokePart;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.sky.ClassicSkyLandscapePart;
import yo.lib.town.clock.ClockPart;
import yo.lib.town.street.StreetLife;

/**
 * The town: a street of houses with the cafe, a poster booth, the monument, two lanterns and a
 * clock, chimney smoke, and flowers in front.
 */
public class TownLandscape extends Landscape {
    /**
     * Parallax distance to the land, set once in the constructor.
     */
    private static final float DISTANCE_PARALLAX_FRONT = 200;

    public TownLandscape() {
        setParallaxDistanceToLand(DISTANCE_PARALLAX_FRONT);
    }

    @Override
    protected void doInit() {
        getRootPart().add(new ClassicSkyLandscapePart("sky", "land"));

        LandSeasonBook book = new LandSeasonBook("landSeasonBook");
        book.add(new StaticObjectPart("houses", 400));
        book.add(new StaticObjectPart("ground", 150));
        // The house is made before the parts that need it, so the cafe and the street life can be
        // handed this one instance.
        House3Line1 house = new House3Line1();
        book.add(house);
        book.add(new CafePart("cafe", house));
        book.add(new StreetLife(house));
        book.add(new Booth("booth"));
        book.add(new Monument("monument"));
        book.add(new Lanterns());
        book.add(new ClockPart("clock", 250));
        // Smoke at distance 400, the same as the houses; its location is set before it joins the
        // book.
        HouseSmokePart smoke = new HouseSmokePart(400);
        smoke.setLocation(250, 520);
        book.add(smoke);
        getLand().add(book);

        getRootPart().add(new FlowerForegroundPart("flowers"));
    }
}

/*
 * Drives the town landscape through a StageFixture at chosen hours, seasons and moments, then
 * checks sprites found by slash-separated paths under the land's sprite tree. Each test starts
 * from the fixture showing the town at noon. setHour, setSeason and tap act on the shown
 * landscape, and the assertions read the resulting visibility, colour-transform factors, rotation,
 * children and host events. Because find asks the tree for its root on every call, lookups made
 * after a season change walk the new tree.
 */
package yo.lib.landscape.town;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.effects.eggHunt.EggActor;
import yo.lib.effects.smoke.Smoke;
import yo.lib.stage.StageFixture;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeHostEvent;
import yo.lib.town.car.FordBunny;

@RunWith(RobolectricTestRunner.class)
public class TownLandscapeTest {
    private StageFixture myFixture;
    private Landscape myLandscape;

    @Before
    public void setUp() {
        myFixture = new StageFixture();
        // Noon gives every test a daytime starting state, so the first night checks compare
        // against a known daytime look.
        myFixture.setHour(12);
        myLandscape = myFixture.show("com.yowindow.town");
    }

    /**
     * Resolves a path such as lantern1/leftLamp/light_on from the current root. Asking for the
     * root on each call matters once setSeason swaps trees.
     */
    private DisplayObject find(String path) {
        return StageFixture.find(myLandscape.getLand().spriteTree.requestRoot(), path);
    }

    /**
     * Takes the first colour-transform entry, read here as the red factor: a lit object keeps it
     * above 0.9 and a dark one drops below 0.5.
     */
    private float red(String path) {
        return find(path).getColorTransform()[0];
    }

    @Test
    public void lampsAndTheOpenCafeAreLitAtNight() {
        // At noon the lamps show their off sprite and hide the on sprite.
        assertFalse(find("lantern1/leftLamp/light_on").isVisible());
        assertTrue(find("lantern1/leftLamp/light_off").isVisible());
        myFixture.setHour(23);
        assertTrue(find("lantern1/leftLamp/light_on").isVisible());
        assertFalse(find("lantern2/rightLamp/light_off").isVisible());
        // the cafe is open until 1 o'clock: its room light shows at 23, not at 3
        assertTrue(red("cafe") > 0.9f);
        // At 3 the cafe room is dark while the street lamps still burn.
        myFixture.setHour(3);
        assertTrue(red("cafe") < 0.5f);
        assertTrue(find("lantern2/leftLamp/light_on").isVisible());
    }

    @Test
    public void chimneySmokesOnlyWhileTheFireBurns() {
        // The smoke effect is the first child of the smoke holder, and the same instance is
        // sampled at every hour.
        Smoke smoke = (Smoke) ((DisplayObjectContainer) find("smoke")).getChildAt(0);
        boolean burned = false;
        // Samples every quarter hour from 7:00 to 22:45, 64 settings in all. The OR keeps burned
        // true once any sample has the smoke playing with particles, so the exact burning hours
        // are not pinned.
        for (float hour = 7; hour < 23; hour += 0.25f) {
            myFixture.setHour(hour);
            burned |= smoke.isPlay() && smoke.children.size() != 0;
        }
        assertTrue(burned);
        // At 3 the fire is out: playback stops and every particle is removed.
        myFixture.setHour(3);
        assertFalse(smoke.isPlay());
        assertEquals(0, smoke.children.size());
    }

    @Test
    public void inWinterTheSmokeAndTheCafeMoveToTheSnowyTree() {
        // Holds the summer root so the test can check that it is detached after the switch.
        DisplayObjectContainer summer = myLandscape.getLand().spriteTree.requestRoot();
        myFixture.setSeason("winter");
        assertNull(summer.parent);
        // A new smoke effect exists under the winter tree.
        assertTrue(((DisplayObjectContainer) find("smoke")).getChildAt(0) instanceof Smoke);
        // the snow on the open cafe's roof is lit by its windows
        myFixture.setHour(23);
        assertTrue(red("cafe/snow") > 0.9f);
        myFixture.setHour(3);
        assertTrue(red("cafe/snow") < 0.5f);
        // At 3 the cafe body is dark as well as its snow.
        assertTrue(red("cafe/body") < 0.5f);
    }

    @Test
    public void aSeasonShownAgainIsBuiltAsTheFirstTime() {
        // Switching away and back rebuilds the winter tree. One child in the booth container means
        // the poster did not stack on an earlier copy.
        myFixture.setSeason("winter");
        myFixture.setSeason("summer");
        myFixture.setSeason("winter");
        // the booth's poster has replaced the stub, once
        assertEquals(1, ((DisplayObjectContainer) find("booth/container")).children.size());
    }

    @Test
    public void clockShowsTheHourAndATapAsksForTheAlarmClock() {
        final ArrayList<String> events = new ArrayList<String>();
        // Collects the type of every host event the landscape sends.
        myLandscape.onHostEvent.add(new EventListener() {
            public void onEvent(Event e) {
                events.add(((LandscapeHostEvent) e).getType());
            }
        });
        myFixture.setHour(3);
        // At 3 the hour hand is a quarter turn: 3 of 12 hours times 2π gives π/2 radians.
        assertEquals(Math.PI / 2, find("clock/hour_handle").getRotation(), 0.01);
        // A single tap must yield exactly one event, an openAlarmClock request.
        myFixture.tap(find("clock/face"));
        assertEquals(1, events.size());
        assertEquals("openAlarmClock", events.get(0));
    }

    @Test
    public void onEasterTheBunnyCarDrivesAndALanternHoldsAnEgg() {
        // The deprecated Date constructor counts the year from 1900 and the month from zero. The
        // test treats this local moment as Easter, and apply pushes it to the landscape.
        myFixture.momentModel.moment.setLocalTime(new Date(124, 2, 31, 12, 0));
        myFixture.momentModel.moment.apply();
        DisplayObjectContainer street = (DisplayObjectContainer) find("street");
        // The Easter car is looked up by its symbol name among the street's children.
        FordBunny car = (FordBunny) street.getChildByName("FordBunnySymbol");
        assertNotNull(car);
        float x = car.getX();
        // Two frames must move the car to the right.
        myFixture.frame();
        myFixture.frame();
        assertTrue(car.getX() > x);
        DisplayObjectContainer lantern = (DisplayObjectContainer) find("lantern2");
        boolean egg = false;
        // Looks for a lantern child that is a container holding only an EggActor.
        for (DisplayObject dob : lantern.children) {
            egg |= dob instanceof DisplayObjectContainer && ((DisplayObjectContainer) dob).children.size() == 1 && ((DisplayObjectContainer) dob).getChildAt(0) instanceof EggActor;
        }
        assertTrue(egg);
    }
}

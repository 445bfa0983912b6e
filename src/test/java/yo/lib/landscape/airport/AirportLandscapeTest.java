/*
 * Drives the airport landscape on a test stage with the egg hunt turned on and the clock at noon.
 * Each test changes the hour, weather or season through StageFixture and looks up named parts in
 * the land's sprite tree by path. land() asks for the root again on each call, because a season
 * change swaps in a different tree. The egg test taps the egg inside beacon1_mc and follows it to
 * the hunt model.
 */
package yo.lib.landscape.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;

import yo.lib.effects.eggHunt.EggActor;
import yo.lib.effects.eggHunt.EggEvent;
import yo.lib.effects.eggHunt.EggHuntModel;
import yo.lib.stage.StageFixture;
import yo.lib.stage.landscape.Landscape;

@RunWith(RobolectricTestRunner.class)
public class AirportLandscapeTest {
    /**
     * Owns the stage that setUp configures and that the tests change hour, weather, season and
     * taps through.
     */
    private StageFixture myFixture;
    private Landscape myLandscape;

    @Before
    public void setUp() {
        myFixture = new StageFixture();
        // Turned on before the landscape is shown, so the egg is in place when the test looks for
        // it.
        myFixture.stage.getModel().eggHuntModel.setEnabled(true);
        myFixture.setHour(12);
        myLandscape = myFixture.show("com.yowindow.airport");
    }

    private DisplayObjectContainer land() {
        // Asked for again on each call, since a winter season replaces the root tree.
        return myLandscape.getLand().spriteTree.requestRoot();
    }

    @Test
    public void lightsAreOnAtNightAndOffByDay() {
        String[] lights = {"beacon5_mc/beacon_mc/light_mc", "lantern2_mc/light_mc", "pole1_mc/light_mc", "terminal_mc/light_mc", "windSock_mc/poleLight_mc"};
        // At noon every listed light is hidden, at 23 all show, and at 9 they are hidden again.
        for (String path : lights) assertFalse(path, StageFixture.find(land(), path).isVisible());
        myFixture.setHour(23);
        for (String path : lights) assertTrue(path, StageFixture.find(land(), path).isVisible());
        myFixture.setHour(9);
        for (String path : lights) assertFalse(path, StageFixture.find(land(), path).isVisible());
    }

    @Test
    public void windSockTurnsWithTheWind() {
        MovieClip sock = (MovieClip) StageFixture.find(land(), "windSock_mc/sock_mc");
        assertEquals(0, sock.getFrame());
        // A speed of 15 from direction 270 puts the sock on its last frame with scaleX 1.
        myFixture.setWeather("{\"wind\": {\"speed\": {\"value\": 15}, \"direction\": {\"value\": 270}}}");
        assertEquals(sock.getFrameCount() - 1, sock.getFrame());
        assertEquals(1, sock.getScaleX(), 0);
        // A speed of 4 from direction 90 puts it on frame 1 and mirrors it with scaleX -1.
        myFixture.setWeather("{\"wind\": {\"speed\": {\"value\": 4}, \"direction\": {\"value\": 90}}}");
        assertEquals(1, sock.getFrame());
        assertEquals(-1, sock.getScaleX(), 0);
    }

    @Test
    public void seasonBookSwitchesItsTreeInWinter() {
        DisplayObjectContainer summer = land();
        myFixture.setSeason("winter");
        DisplayObjectContainer winter = land();
        assertNotSame(summer, winter);
        // The winter tree hangs under a parent named landSeasonBook, while the summer tree is left
        // with no parent.
        assertEquals("landSeasonBook", winter.parent.name);
        assertNull(summer.parent);
        // the parts moved to the winter tree and still follow the light
        myFixture.setHour(23);
        assertTrue(StageFixture.find(winter, "beacon3_mc/beacon_mc/light_mc").isVisible());
    }

    @Test
    public void tappingTheEggFindsIt() {
        EggHuntModel model = myFixture.stage.getModel().eggHuntModel;
        final ArrayList<Object> found = new ArrayList<Object>();
        model.onEggFound.add(new EventListener() {
            public void onEvent(Event e) {
                found.add(((EggEvent) e).egg);
            }
        });
        // The egg is the first child of beacon1_mc and must be visible before the tap.
        EggActor egg = (EggActor) ((DisplayObjectContainer) StageFixture.find(land(), "beacon1_mc")).getChildAt(0);
        assertTrue(egg.isVisible());
        myFixture.tap(egg);
        assertEquals(1, found.size());
        assertSame(model.getEgg(EggHuntModel.ID_AIRPORT), found.get(0));
        assertTrue(model.getEgg(EggHuntModel.ID_AIRPORT).isFound());
        assertFalse(egg.isVisible());
        // After this egg is found, the model must report 9 eggs still missing.
        assertEquals(9, model.findMissingEggsCount());
        // a landscape id built at run time still finds that landscape's egg
        assertSame(model.getEgg(EggHuntModel.ID_TOWN_1), model.findNextMissingEgg(new StringBuilder("com.yowindow.").append("town").toString()));
    }
}

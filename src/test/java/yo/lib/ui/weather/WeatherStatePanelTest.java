/*
 * Checks the current-weather display for one location in two controls, WeatherStatePanel and
 * TemperatureIndicator, both driven by the same MomentModel. The first test compares their texts
 * and the indicator's icon with values built from the loaded weather, then switches the unit
 * system and has the model push the change to both. The second checks that the panel reports taps
 * through onAction only while editable, and not when a press is cancelled between down and up. The
 * unit system is a shared singleton, so it is put back to metric after each test.
 */
package yo.lib.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.unit.UnitManager;

import yo.lib.YoLibrary;
import yo.lib.model.ServerTestUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.LocalServer;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.HudTestUtil;
import yo.lib.ui.TemperatureIndicator;

@RunWith(RobolectricTestRunner.class)
public class WeatherStatePanelTest {
    private LocalServer myServer;
    private PixiRenderer myRenderer;
    private Location myLocation;
    private MomentModel myMomentModel;
    /**
     * Counts onAction events; a new instance per test starts it at zero.
     */
    private int myActions;

    @Before
    public void setUp() throws Exception {
        myServer = ServerTestUtil.startServer();
        myRenderer = HudTestUtil.createRenderer();
        myLocation = HudTestUtil.loadLocation("498817");
        myMomentModel = new MomentModel(myLocation, "test");
    }

    @After
    public void tearDown() {
        // The selected unit system outlives the test, so it is reset before anything is disposed.
        UnitManager.geti().selectUnitSystem("metric");
        myMomentModel.dispose();
        myLocation.dispose();
        myServer.stop();
    }

    /**
     * The first TextField among the direct children, or null if there is none.
     */
    private static String text(DisplayObjectContainer c) {
        for (DisplayObject d : c.children) {
            if (d instanceof TextField) return ((TextField) d).getText();
        }
        return null;
    }

    /**
     * The first Sprite among the direct children, or null if there is none.
     */
    private static Sprite icon(DisplayObjectContainer c) {
        for (DisplayObject d : c.children) {
            if (d instanceof Sprite) return (Sprite) d;
        }
        return null;
    }

    @Test
    public void showTheCurrentTemperatureInTheChosenUnitsAndTheSkyState() {
        // Selected explicitly so the expected text does not depend on an earlier test.
        UnitManager.geti().selectUnitSystem("metric");
        WeatherStatePanel panel = new WeatherStatePanel(myMomentModel);
        // update is called before the visibility check, since it is what fills the panel.
        panel.update();
        assertTrue(panel.isVisible());
        TemperatureIndicator indicator = new TemperatureIndicator(myMomentModel);
        myRenderer.stage.addChild(panel);
        myRenderer.stage.addChild(indicator);
        myRenderer.onDrawFrame(null);

        Weather w = myLocation.weather.current.weather;
        // The expected temperature is the unit manager's text for the value followed by a degree
        // sign.
        String celsius = UnitManager.geti().formatAspect("temperature", w.temperature.getValue(), false) + "\u00B0";
        // The panel shows the temperature, two spaces, then the localized sky description; the
        // indicator shows the temperature alone.
        assertEquals(celsius + "  " + SkyDescriptionLocale.get(w.sky.description.getValue()), text(panel));
        assertEquals(celsius, text(indicator));
        int iconId = new WeatherIconPicker().pickForDayTime(w, myMomentModel.isNight());
        // The icon is matched by its frame's origin in the UI atlas, which identifies the same
        // atlas region the picker's choice names.
        Rectangle frame = YoLibrary.getThreadInstance().uiAtlas.createTexture(WeatherIcon.getTextureName(iconId)).getFrame();
        assertEquals(frame.x, icon(indicator).getTexture().getFrame().x, 0);
        assertEquals(frame.y, icon(indicator).getTexture().getFrame().y, 0);

        // units changed: the model tells of it and both show the new ones
        UnitManager.geti().selectUnitSystem("us");
        // Changing units alone does not refresh the controls; invalidateAll then apply makes the
        // model tell its listeners, and a frame is drawn before the text is read.
        myMomentModel.invalidateAll();
        myMomentModel.apply();
        myRenderer.onDrawFrame(null);
        String fahrenheit = UnitManager.geti().formatAspect("temperature", w.temperature.getValue(), false) + "\u00B0";
        // Guards against a unit switch that leaves the text unchanged.
        assertNotEquals(celsius, fahrenheit);
        assertEquals(fahrenheit, text(indicator));
        assertTrue(text(panel).startsWith(fahrenheit + "  "));
    }

    @Test
    public void anEditablePanelTellsOfATapUnlessThePressIsCancelled() {
        WeatherStatePanel panel = new WeatherStatePanel(myMomentModel);
        panel.update();
        panel.onAction.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                myActions++;
            }
        });
        myRenderer.stage.addChild(panel);
        myRenderer.onDrawFrame(null);
        // The panel sits at the stage origin, so (5, 5) falls inside it; not yet editable, so no
        // action.
        HudTestUtil.tap(myRenderer, 5, 5);
        assertEquals(0, myActions);

        panel.setEditable(true);
        HudTestUtil.tap(myRenderer, 5, 5);
        assertEquals(1, myActions);
        HudTestUtil.touch(myRenderer, MotionEvent.ACTION_DOWN, 5, 5);
        // cancelPress between down and up means the up is not counted as a tap.
        panel.cancelPress();
        HudTestUtil.touch(myRenderer, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(1, myActions);
    }
}

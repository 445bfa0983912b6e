/*
 * Tests location management reached from the main screen. One test adds a place through
 * LocationOrganizerActivity and its nested LocationSearchActivity; the other deletes one through
 * LocationPropertiesActivity, opened from the weather state panel. open() takes the screen the
 * main activity started for a result, builds it with the same intent, runs the test's actions on
 * it and hands its result back. After each change, waitForLocation waits for the resolved id,
 * loaded current weather and a hidden wait screen. The test then checks the LocationManager and
 * the saved Options JSON.
 */
package yo.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import rs.lib.RsTestUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.R;
import yo.app.view.screen.LocationButton;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.location.organizer.LocationOrganizerActivity;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.ui.weather.WeatherStatePanel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LocationsTest {
    private static final String OXFORD = "gn:2640729";
    private static final String PRAGUE = "gn:3067696";
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();
    private ShadowActivity myActivity;
    private App myApp;

    @Before
    public void setUp() {
        // a user past the first tutorial: the HUD's info panel shows
        OptionsGeneral.setTutorialComplete(true);
        // setUp starts the main screen after the tutorial flag is set, so the app reads that flag
        // from the very first frame.
        myApp = myMainScreen.start(new Intent(Intent.ACTION_MAIN));
        myActivity = myMainScreen.getShadowActivity();
    }

    /**
     * The screen the main screen started, run until it ends; its result goes back to the main
     * screen, paused meanwhile.
     */
    private <T extends Activity> T open(Class<T> type, Runnable user) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return myActivity.peekNextStartedActivityForResult() != null;
            }
        });
        Intent request = myActivity.getNextStartedActivityForResult().intent;
        myActivity.clearNextStartedActivities();
        assertEquals(type.getName(), request.getComponent().getClassName());
        myMainScreen.getController().pause();
        // setup() carries the activity through create, start and resume before the test's actions
        // run.
        T screen = Robolectric.buildActivity(type, request).setup().get();
        // Kept in a static field so the parameterless Runnable can reach the built screen.
        ourScreen = screen;
        user.run();
        myActivity.receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        myMainScreen.getController().resume();
        return screen;
    }

    private static Activity ourScreen;

    private void waitForLocation(final String id) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                Location l = myApp.getModel().getLocation();
                return id.equals(l.getResolvedId()) && l.weather.current.weather.have && !myApp.getView().waitScreen.isVisible();
            }
        });
        // Once the location is shown, the native UI flag must be off, so no other screen is left
        // open.
        assertFalse(myApp.isNativeUiOpen());
    }

    private void tapLocationButton() {
        LocationButton button = myApp.getView().screen.getHeaderController().getLocationButtonController().getView();
        AppTestUtil.tap(myApp, button, button.getWidth() / 2, button.getHeight() / 2);
    }

    @Test
    public void aLocationFoundInTheOrganizerIsShown() {
        tapLocationButton();
        open(LocationOrganizerActivity.class, new Runnable() {
            public void run() {
                // add_location makes the organizer start the search screen for a result. That
                // screen is built by hand here because open() handles only one level.
                ourScreen.findViewById(R.id.add_location).performClick();
                ShadowActivity organizer = shadowOf(ourScreen);
                Intent request = organizer.getNextStartedActivityForResult().intent;
                final LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, request).setup().get();
                EditText text = (EditText) search.findViewById(R.id.search_text);
                text.setText("Pra");
                // Sends the keyboard's search action to run the query. The list fills later, hence
                // the idle loop.
                text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                final ListView list = (ListView) search.findViewById(R.id.search_list);
                RsTestUtil.idleUntil(new RsTestUtil.Condition() {
                    public boolean holds() {
                        return list.getAdapter() != null && list.getAdapter().getCount() > 0;
                    }
                });
                assertEquals("Prague", list.getAdapter().getItem(0));
                shadowOf(list).performItemClick(0);
                // The search result goes back to the organizer, and the back press then closes the
                // organizer so its result reaches the main screen.
                organizer.receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
                ourScreen.onBackPressed();
            }
        });
        LocationManager man = Host.geti().getModel().getLocationManager();
        assertEquals(PRAGUE, man.getSelectedId());
        assertTrue(man.getIds().contains(PRAGUE));
        waitForLocation(PRAGUE);
        // Adding Prague selects it but leaves Oxford as home, and the new id is stored in the
        // options JSON.
        assertEquals(OXFORD, man.getHomeId());
        assertTrue(Options.getRead().getJson().toString().contains(PRAGUE));
    }

    @Test
    public void theWeatherStatePanelOpensTheLocationPropertiesWhereItIsDeleted() {
        LocationManager man = Host.geti().getModel().getLocationManager();
        // one of the locations a new user has, shown
        man.setSelectedId(PRAGUE);
        // apply() commits the selection. The App then resolves location and landscape on the GL
        // thread through AppTestUtil.gl.
        man.apply();
        AppTestUtil.gl(myApp, new Runnable() {
            public void run() {
                myApp.atomicResolveSelectedLocationAndLandscape(true);
            }
        });
        waitForLocation(PRAGUE);
        AppTestUtil.frame(myApp);

        // the info panel nests the weather state panel once the moment model has weather
        final WeatherStatePanel[] state = new WeatherStatePanel[1];
        // Each poll searches the HUD tree on the GL thread. The array carries the found panel out
        // of the Runnable.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                AppTestUtil.gl(myApp, new Runnable() {
                    public void run() {
                        DisplayObjectContainer panel = (DisplayObjectContainer) myApp.getView().screen.getTopHud().getChildByName("info-panel");
                        for (DisplayObject child : panel.children) {
                            if (child instanceof WeatherStatePanel) state[0] = (WeatherStatePanel) child;
                        }
                    }
                });
                return state[0] != null;
            }
        });
        AppTestUtil.frame(myApp);
        // Taps at (4, 4) in the panel's own coordinates.
        AppTestUtil.tap(myApp, state[0], 4, 4);
        open(LocationPropertiesActivity.class, new Runnable() {
            public void run() {
                assertEquals(PRAGUE, ourScreen.getIntent().getStringExtra("id"));
                ourScreen.findViewById(R.id.delete_location).performClick();
            }
        });
        // After the delete the id is gone, the model falls back to Oxford, and the saved JSON no
        // longer contains Prague.
        assertFalse(man.getIds().contains(PRAGUE));
        waitForLocation(OXFORD);
        assertFalse(Options.getRead().getJson().toString().contains(PRAGUE));
    }
}

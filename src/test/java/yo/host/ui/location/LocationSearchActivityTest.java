/*
 * Runs a location search against a stub server and checks the row tapped in the results. The
 * activity starts with an empty query, gets a name through its text field and the search editor
 * action, and fills its list once the server answers. Tapping the only result must return its id
 * and name, keep the initialHomeSearch flag, and add the place to LocationInfoCollection.
 */
package yo.host.ui.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.lib.RsTestUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.lib.model.ServerTestUtil;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class LocationSearchActivityTest {
    /**
     * Set inside the test, so tearDown can stop the server the test started.
     */
    private LocalServer myServer;

    @After
    public void tearDown() {
        myServer.stop();
    }

    @Test
    public void aNameIsFoundOnTheServerAndTheTappedPlaceIsReturned() throws Exception {
        myServer = ServerTestUtil.startServer();
        // The collection must not hold an entry under "gn:498817" before the search, so the final
        // check shows the search added one.
        assertNull(LocationInfoCollection.geti().get("gn:498817"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, (String) null)
                .putExtra("extraServerUrl", YoServer.geti().locationServerUrl).putExtra("extraLanguage", "en")
                .putExtra("initialHomeSearch", true);
        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class, intent).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.search_text);
        text.setText("sai");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) activity.findViewById(R.id.search_list);
        // The adapter stays null until the server answer arrives, so the test idles until one is
        // set.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Saint Petersburg", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("gn:498817", result.getStringExtra("extraLocationId"));
        assertEquals("Saint Petersburg", result.getStringExtra("extraName"));
        assertTrue(result.getBooleanExtra("initialHomeSearch", false));
        // After the tap, the place is stored under "498817", and its name must match the tapped
        // row.
        assertEquals("Saint Petersburg", LocationInfoCollection.geti().get("498817").getName());
    }
}

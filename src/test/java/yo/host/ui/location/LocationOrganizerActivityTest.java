/*
 * Checks the location list screen started with the extras the main screen sends. The list puts
 * home at row 0, so a location at index i of myIds sits at row i + 1. One test taps a row and
 * reads the finished result; the other removes a row by long click, adds one returned from the
 * search screen and reads the result sent on back.
 */
package yo.host.ui.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import yo.app.R;
import yo.host.Host;
import yo.host.ui.location.organizer.LocationOrganizerActivity;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.YoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class LocationOrganizerActivityTest {
    /**
     * Filled by start() from the location manager, so both tests compare results against the ids
     * the activity was started with.
     */
    private ArrayList<String> myIds;

    /**
     * Started with the extras that the main screen sends.
     */
    private LocationOrganizerActivity start() {
        LocationManager man = Host.geti().getModel().getLocationManager();
        myIds = man.getIds();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationOrganizerActivity.class)
                .putExtra("globalLocationContext", new LocationGlobalContext())
                .putExtra("geoLocationInfo", man.getGeoLocationInfo())
                .putExtra("selectOnChoice", true)
                .putExtra("selectedId", myIds.get(0))
                .putStringArrayListExtra("yo.app.ids", myIds)
                .putExtra("homeId", man.getHomeId())
                .putExtra("geoLocationEnabled", false);
        return Robolectric.buildActivity(LocationOrganizerActivity.class, intent).setup().get();
    }

    private ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.location_list);
    }

    @Test
    public void aTappedLocationComesBackSelected() {
        LocationOrganizerActivity activity = start();
        // row 0 is home
        assertEquals(1, list(activity).getCheckedItemPosition());
        // Row 2 is index 1, so myIds.get(1) must be returned as selectedId.
        shadowOf(list(activity)).performItemClick(2);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(myIds.get(1), result.getStringExtra("selectedId"));
        assertEquals(myIds, result.getStringArrayListExtra("ids"));
        assertEquals(Host.geti().getModel().getLocationManager().getHomeId(), result.getStringExtra("homeId"));
        assertTrue(result.getSerializableExtra("geoLocationInfo") instanceof GeoLocationInfo);
    }

    @Test
    public void aLocationIsRemovedAndOneFoundBySearchIsAdded() {
        // A fixed server URL makes the search URL checkable; the test expects the activity to
        // append /search to it.
        YoServer.instantiate("http://127.0.0.1:1");
        LocationOrganizerActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        String removed = myIds.get(1);
        // A long click on row 2 removes myIds.get(1); true means the listener took the event.
        assertTrue(list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 2, 2));
        activity.findViewById(R.id.add_location).performClick();
        Intent search = shadow.getNextStartedActivity();
        assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/search", search.getStringExtra("extraServerUrl"));
        shadow.receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("extraLocationId", "gn:498817"));
        // Back ends the screen and must set a result carrying the edited list.
        activity.onBackPressed();

        Intent result = shadow.getResultIntent();
        ArrayList<String> ids = result.getStringArrayListExtra("ids");
        assertFalse(ids.contains(removed));
        assertEquals("gn:498817", ids.get(ids.size() - 1));
        // One id removed and one added leave the size unchanged, with the new id last and
        // selected.
        assertEquals(myIds.size(), ids.size());
        assertEquals("gn:498817", result.getStringExtra("selectedId"));
    }
}

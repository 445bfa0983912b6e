/*
 * Checks the delete action of the location properties screen. A location started with canDelete
 * true is returned with isDeleted set. With canDelete false the button is hidden and back returns
 * isDeleted false.
 */
package yo.host.ui.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import yo.app.R;
import yo.host.Host;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.lib.model.location.geo.GeoLocationInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class LocationPropertiesActivityTest {
    private LocationPropertiesActivity start(boolean canDelete) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationPropertiesActivity.class)
                .putExtra("id", "gn:3067696").putExtra("isGeoLocation", false).putExtra("canDelete", canDelete)
                .putExtra("geoLocationInfo", new GeoLocationInfo()).putExtra("globalLocationContext", new LocationGlobalContext());
        return Robolectric.buildActivity(LocationPropertiesActivity.class, intent).setup().get();
    }

    @Test
    public void aDeletableLocationIsDeleted() {
        LocationPropertiesActivity activity = start(true);
        // Clicking delete must set a result echoing the id and isGeoLocation extras with isDeleted
        // true.
        activity.findViewById(R.id.delete_location).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("gn:3067696", result.getStringExtra("id"));
        assertTrue(result.getBooleanExtra("isDeleted", false));
        assertFalse(result.getBooleanExtra("isGeoLocation", true));

        activity = start(false);
        // Without canDelete the button is GONE, so it neither shows nor takes space.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_location).getVisibility());
        activity.onBackPressed();
        // The default of true in getBooleanExtra makes the assertion fail if the extra is missing,
        // not just if it is true.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isDeleted", true));
    }
}

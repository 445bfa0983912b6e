/*
 * Shows one location's name and lets the user delete it. It returns the passed id, geo flag and
 * geo info, along with whether deletion was chosen. Both ways out, Delete and back, go through
 * done, which always reports RESULT_OK.
 */
package yo.host.ui.location.properties;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.ui.YoAppCompatActivity;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.geo.GeoLocationInfo;

/**
 * One location: its name, whether it is the detected (geo) location, and Delete when canDelete.
 * Returns id, isDeleted, isGeoLocation and geoLocationInfo.
 */
public class LocationPropertiesActivity extends YoAppCompatActivity {
    private String myId;
    /**
     * Passed in and returned unchanged; the checkbox only displays it.
     */
    private boolean myIsGeoLocation;
    private GeoLocationInfo myGeoLocationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        myId = intent.getStringExtra("id");
        myIsGeoLocation = intent.getBooleanExtra("isGeoLocation", false);
        // A missing extra is replaced by a new GeoLocationInfo, so the result always carries one.
        myGeoLocationInfo = (GeoLocationInfo) intent.getSerializableExtra("geoLocationInfo");
        if (myGeoLocationInfo == null) myGeoLocationInfo = new GeoLocationInfo();

        setContentView(R.layout.location_properties_layout);
        setTitle(RsLocale.get("Location"));
        LocationInfo info = LocationInfoCollection.geti().get(myId);
        ((TextView) findViewById(R.id.location_name)).setText(info != null ? info.getName() : myId);
        CheckBox geo = (CheckBox) findViewById(R.id.geo_location);
        geo.setChecked(myIsGeoLocation);
        // The geo box appears only for the geo location, so other locations show just the name.
        geo.setVisibility(myIsGeoLocation ? View.VISIBLE : View.GONE);
        View delete = findViewById(R.id.delete_location);
        // Without canDelete the button is hidden, so done(true) cannot be reached.
        delete.setVisibility(intent.getBooleanExtra("canDelete", false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                done(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is not a cancel: it returns RESULT_OK with isDeleted false.
        done(false);
    }

    private void done(boolean isDeleted) {
        Intent result = new Intent();
        result.putExtra("id", myId);
        result.putExtra("isDeleted", isDeleted);
        result.putExtra("isGeoLocation", myIsGeoLocation);
        result.putExtra("geoLocationInfo", myGeoLocationInfo);
        setResult(RESULT_OK, result);
        finish();
    }
}

/*
 * Lets the user keep a list of location ids, choose the selected one and switch geo location on or
 * off, then hands that state back to the caller. The incoming extras fill the fields. Every change
 * edits a field and calls update, which rebuilds the rows and keeps myRowIds parallel to them. A
 * result from LocationSearchActivity arrives in onActivityResult and joins the list. done packs
 * the fields into the result, whether it is reached by back or by a tap with selectOnChoice.
 */
package yo.host.ui.location.organizer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;

import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.ui.YoAppCompatActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.YoServer;

/**
 * The user's locations: the home row, then the passed ids. A tap chooses a location (and with
 * selectOnChoice ends the screen), a long tap removes it, Add finds one through
 * LocationSearchActivity. Any end returns selectedId, homeId, geoLocationEnabled, ids and
 * geoLocationInfo.
 */
public class LocationOrganizerActivity extends YoAppCompatActivity {
    public static final int RC_SEARCH = 1;

    /**
     * Locations after home, in row order. Read from "yo.app.ids" and returned as "ids".
     */
    private ArrayList<String> myIds;
    /**
     * One id per visible row: Location.ID_HOME at 0, then myIds, so a list position maps to an id.
     */
    private ArrayList<String> myRowIds = new ArrayList<String>();
    private String mySelectedId;
    private String myHomeId;
    /**
     * Shown in the home label while geo location is on; it is not part of the result.
     */
    private String myGeoLocationId;
    private boolean myIsGeoLocationEnabled;
    private boolean myIsSelectOnChoice;
    /**
     * Returned as it was passed in; a new GeoLocationInfo is used when the extra is missing.
     */
    private GeoLocationInfo myGeoLocationInfo;
    private ListView myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        myIds = intent.getStringArrayListExtra("yo.app.ids");
        if (myIds == null) myIds = new ArrayList<String>();
        mySelectedId = intent.getStringExtra("selectedId");
        myHomeId = intent.getStringExtra("homeId");
        myGeoLocationId = intent.getStringExtra("geoLocationId");
        myIsGeoLocationEnabled = intent.getBooleanExtra("geoLocationEnabled", false);
        myIsSelectOnChoice = intent.getBooleanExtra("selectOnChoice", false);
        myGeoLocationInfo = (GeoLocationInfo) intent.getSerializableExtra("geoLocationInfo");
        if (myGeoLocationInfo == null) myGeoLocationInfo = new GeoLocationInfo();

        setContentView(R.layout.location_organizer_layout);
        setTitle(RsLocale.get("Locations"));
        CheckBox geo = (CheckBox) findViewById(R.id.geo_location);
        geo.setChecked(myIsGeoLocationEnabled);
        geo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                myIsGeoLocationEnabled = checked;
                // Only the home label depends on this box, but the whole list is rebuilt.
                update();
            }
        });
        myListView = (ListView) findViewById(R.id.location_list);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mySelectedId = myRowIds.get(position);
                // Without selectOnChoice the tap only moves the check mark, and the choice is
                // returned on back.
                if (myIsSelectOnChoice) done();
            }
        });
        myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The home row cannot be removed; returning false leaves the long tap unhandled.
                if (position == 0) return false;
                // Removing the selected location moves the selection to home, so the result never
                // names a removed id.
                if (myRowIds.get(position).equals(mySelectedId)) mySelectedId = Location.ID_HOME;
                myIds.remove(myRowIds.get(position));
                update();
                return true;
            }
        });
        findViewById(R.id.add_location).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent search = new Intent(LocationOrganizerActivity.this, LocationSearchActivity.class);
                search.setAction(Intent.ACTION_SEARCH);
                search.putExtra("extraServerUrl", YoServer.geti().locationServerUrl);
                // Asks for results in the app's current language.
                search.putExtra("extraLanguage", RsLocale.getLocaleLang(RsLocale.getLocale()));
                startActivityForResult(search, RC_SEARCH);
            }
        });
        update();
    }

    private String getName(String id) {
        LocationInfo info = LocationInfoCollection.geti().get(id);
        // An id unknown to LocationInfoCollection is shown as the raw id.
        return info != null ? info.getName() : id;
    }

    /**
     * Rebuilds the rows and checks the selected one.
     */
    private void update() {
        myRowIds.clear();
        myRowIds.add(Location.ID_HOME);
        myRowIds.addAll(myIds);
        ArrayList<String> names = new ArrayList<String>();
        // For example, geo on with a detected id shows "Home (" plus that location's name plus
        // ")". With no id known either way, the row is just "Home".
        String homeId = myIsGeoLocationEnabled && myGeoLocationId != null ? myGeoLocationId : myHomeId;
        names.add(RsLocale.get("Home") + (homeId != null ? " (" + getName(homeId) + ")" : ""));
        for (String id : myIds) names.add(getName(id));
        myListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // A selection not among the rows, such as null, leaves nothing checked.
        int selected = myRowIds.indexOf(mySelectedId);
        if (selected != -1) myListView.setItemChecked(selected, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SEARCH || resultCode != RESULT_OK || data == null) return;
        String id = data.getStringExtra("extraLocationId");
        if (id == null) return;
        // A location already in the list is not added twice, but it still becomes selected.
        if (!myIds.contains(id)) myIds.add(id);
        mySelectedId = id;
        update();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with the current state, so leaving this screen always reports its
        // edits.
        done();
    }

    private void done() {
        Intent result = new Intent();
        result.putExtra("selectedId", mySelectedId);
        result.putExtra("homeId", myHomeId);
        result.putExtra("geoLocationEnabled", myIsGeoLocationEnabled);
        result.putStringArrayListExtra("ids", myIds);
        // The geo info goes back exactly as received, since nothing here changes it.
        result.putExtra("geoLocationInfo", myGeoLocationInfo);
        setResult(RESULT_OK, result);
        finish();
    }
}

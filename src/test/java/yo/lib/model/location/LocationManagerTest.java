/*
 * Exercises LocationManager against location infos seeded in the shared LocationInfoCollection.
 * The tests cover home and selection bookkeeping, id resolution, the geo-location switch, JSON
 * save and restore, and which weather provider each request gets. A GeoLocationMonitor subclass
 * records the watching request count instead of starting real watching. An onChange listener
 * records each applied delta so the tests can inspect what apply reported.
 */
package yo.lib.model.location;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsTestUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.model.location.geo.GeoLocationMonitor;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
	private LocationManager myManager;
	/**
	 * A one-element array lets the anonymous monitor write the count that the test reads.
	 */
	private final int[] myWatching = {0};
	private final ArrayList<LocationManagerDelta> myDeltas = new ArrayList<LocationManagerDelta>();

	/**
	 * Builds server JSON with a fixed +1:00 time zone and registers the info. The name is pasted
	 * into the text between quotes without escaping, so a name containing a quote can add more
	 * fields to the server object.
	 */
	static void putInfo(String id, String name) throws Exception {
		LocationInfo info = new LocationInfo(null);
		info.readJson(new JSONObject("{server: {id: '" + id + "', name: '" + name + "', e_time_zone: '+1:00'}}"));
		LocationInfoCollection.geti().put(info);
	}

	@Before
	public void setUp() throws Exception {
		RsTestUtil.initContext();
		putInfo("gn:2640729", "Oxford");
		putInfo("gn:3067696", "Prague");
		myManager = new LocationManager(RuntimeEnvironment.getApplication());
		myManager.setGeoLocationMonitor(new GeoLocationMonitor(myManager, RuntimeEnvironment.getApplication()) {
			// Only copies the request count, so enabling geo location reads 1 and disabling reads
			// 0.
			protected void updateWatching() {
				myWatching[0] = myWatchingRequestCount;
			}
		});
		myManager.onChange.add(new EventListener() {
			public void onEvent(Event e) {
				myDeltas.add((LocationManagerDelta)((DeltaEvent)e).delta);
			}
		});
	}

	@Test
	public void keepsHomeSelectionAndGeoLocation() {
		// Before any home is set, the safe home id is already Oxford's, without the gn: prefix.
		assertEquals("2640729", myManager.getSafeHomeId());
		myManager.add("gn:3067696");
		myManager.setHomeId("gn:2640729");
		myManager.setSelectedId(Location.ID_HOME);
		// The first apply reports a delta flagging home, selection and the whole list. A second
		// apply with nothing new returns false.
		assertTrue(myManager.apply());
		assertTrue(myDeltas.get(0).home && myDeltas.get(0).selection && myDeltas.get(0).all);
		assertFalse(myManager.apply());
		assertEquals("gn:2640729", myManager.resolveId(Location.ID_HOME));
		// A bare numeric id resolves to its gn:-prefixed form.
		assertEquals("gn:3067696", myManager.resolveId("3067696"));

		myManager.getGeoLocationInfo().setLocationId("3067696");
		// With geo location on, ID_HOME resolves to the geo location instead of the stored home.
		// Turning it off restores the home.
		myManager.setGeoLocationEnabled(true);
		assertEquals(1, myWatching[0]);
		assertEquals("gn:3067696", myManager.resolveId(Location.ID_HOME));
		myManager.setGeoLocationEnabled(false);
		assertEquals(0, myWatching[0]);
		assertEquals("gn:2640729", myManager.resolveId(Location.ID_HOME));
	}

	@Test
	public void savesAndRestoresItsState() throws Exception {
		myManager.add("gn:3067696");
		// gn:5 has no info in the collection; after restore only the Prague id remains in the
		// list.
		myManager.add("gn:5");
		myManager.setHomeId("gn:2640729");
		myManager.setSelectedId("gn:3067696");
		myManager.getGeoLocationInfo().setCoordinates(50.1, 14.421337);
		myManager.getGeoLocationInfo().setLocationId("gn:3067696");
		myManager.setGeoLocationEnabled(true);
		JSONObject json = new JSONObject();
		myManager.writeJson(json);

		LocationManager m = new LocationManager(RuntimeEnvironment.getApplication());
		// Reparsing the written text checks that the state survives serialisation, not just the
		// same JSONObject.
		m.readJson(new JSONObject(json.toString()));
		assertEquals(1, m.getIds().size());
		assertTrue(m.have("gn:3067696"));
		assertEquals("gn:2640729", m.getHomeId());
		assertEquals("gn:3067696", m.getSelectedId());
		assertTrue(m.isGeoLocationEnabled());
		assertEquals(14.421337, m.getGeoLocationInfo().getLongitude(), 0);
		assertEquals("gn:3067696", m.getLastGeoLocationId());

		// A selected id that no longer exists falls back to the home id.
		json.put("selectedId", "gn:404");
		m.readJson(json);
		assertEquals("gn:2640729", m.getSelectedId());
	}

	@Test
	public void providersFollowHomeAndGeoPrecedence() throws Exception {
		// The name closes its quote and adds currentProviderId and forecastProviderId to
		// Innsbruck's server record.
		putInfo("gn:2775220", "Innsbruck', currentProviderId: 'metar', forecastProviderId: 'yrno");
		myManager.readJson(new JSONObject("{homeLocationId: 'gn:2775220', location: [], geoLocation: {locationId: 'gn:3067696', currentProviderId: 'geo', forecastProviderId: 'geoF'}}"));
		// With geo off, home's current provider comes from Innsbruck's record, while its forecast
		// provider reads geoF from the geo record.
		assertEquals("metar", myManager.getCurrentProviderId(Location.ID_HOME));
		assertEquals("geoF", myManager.getForecastProviderId(Location.ID_HOME));
		// Asked by the bare id, the forecast request takes Innsbruck's own yrno.
		assertEquals("yrno", myManager.createForecastLoadRequest("2775220").providerId);
		myManager.setGeoLocationEnabled(true);
		// Once geo is on, the home current request uses the geo provider and points at the geo
		// location's id.
		assertEquals("geo", myManager.createCurrentLoadRequest(Location.ID_HOME).providerId);
		assertEquals("gn:3067696", myManager.createCurrentLoadRequest(Location.ID_HOME).locationId);
		// An unknown location yields a request with no provider.
		assertNull(myManager.createForecastLoadRequest("gn:404").providerId);
	}
}

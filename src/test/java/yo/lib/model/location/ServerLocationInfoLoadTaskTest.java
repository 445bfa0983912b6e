/*
 * Runs ServerLocationInfoLoadTask against the local server replacement, which setUp starts on a
 * free port and tearDown stops after each test. Loading by id or by coordinates must fill a
 * LocationInfo and register it in the shared collection. An unknown id must end in an error with
 * nothing stored. Reloading a known location must update the existing instance.
 */
package yo.lib.model.location;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.model.ServerTestUtil;
import yo.lib.model.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ServerLocationInfoLoadTaskTest {
	private LocalServer myServer;

	@Before
	public void setUp() throws Exception {
		myServer = ServerTestUtil.startServer();
	}

	@After
	public void tearDown() {
		myServer.stop();
	}

	/**
	 * Runs the task to completion on the idle loop before returning it, so callers can read its
	 * result at once.
	 */
	private ServerLocationInfoLoadTask load(ServerLocationInfoRequest r) {
		ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(r);
		ServerTestUtil.run(task);
		return task;
	}

	@Test
	public void loadsByIdAndByCoordinates() {
		LocationInfo info = load(new ServerLocationInfoRequest("1850147")).getInfo();
		assertEquals("gn:1850147", info.getId());
		assertEquals("Tokyo", info.getName());
		assertEquals(9f, info.getTimeZone(), 0);
		assertEquals("RJTT", info.getIcao());
		// The loaded info is the very instance the collection holds, and the bare id reaches it.
		assertSame(info, LocationInfoCollection.geti().get("1850147"));

		ServerLocationInfoRequest r = new ServerLocationInfoRequest(null);
		// With no id, the request asks by point. The answer's latitude is the place's stored
		// 50.09, not the queried 50.2.
		r.setCoordinates(50.2f, 14.1f);
		ServerLocationInfoLoadTask task = load(r);
		assertNull(task.getError());
		assertEquals("Prague", task.getInfo().getName());
		assertEquals(50.09, task.getInfo().getEarthPosition().getLatitude(), 0.001);
	}

	@Test
	public void unknownIdEndsInError() {
		ServerLocationInfoLoadTask task = load(new ServerLocationInfoRequest("gn:1"));
		assertTrue(task.getError().getMessage().contains("location not found"));
		assertNull(task.getInfo());
		assertNull(LocationInfoCollection.geti().get("gn:1"));
	}

	@Test
	public void knownLocationIsUpdatedInPlace() throws Exception {
		// After its name and station are edited locally, a second load by id must reuse this
		// object, restore the server name and fire exactly one change event.
		LocationInfo info = load(new ServerLocationInfoRequest("auto")).getInfo();
		info.getServerInfo().setName("Renamed");
		info.getServerInfo().setStationInfo(StationInfo.fromJson(new JSONObject("{id: 'EGTK'}")));
		final int[] changes = {0};
		info.onChange.add(new EventListener() {
			public void onEvent(Event e) {
				changes[0]++;
			}
		});
		assertSame(info, load(new ServerLocationInfoRequest(info.getId())).getInfo());
		assertEquals("Oxford", info.getName());
		assertEquals("EGTK", info.getStationInfo().getId());
		assertEquals(1, changes[0]);
	}
}

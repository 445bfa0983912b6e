/*
 * Saves WeatherCache to a file in the app cache directory, clears the in-memory cache and loads it
 * back. A node for a location known to LocationInfoCollection must survive, while one for an
 * unknown id is dropped. It also checks what load returns: null after a good read or for a missing
 * file, and an object for broken JSON.
 */
package yo.lib.model.weather;

import static org.junit.Assert.*;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsTestUtil;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {
	@Test
	public void survivesASaveAndLoadAndPurgesUnusedLocations() throws Exception {
		RsTestUtil.initContext();
		LocationInfo info = new LocationInfo(null);
		info.readJson(new JSONObject("{server: {id: 'gn:2640729', name: 'Oxford'}}"));
		LocationInfoCollection.geti().put(info);
		final WeatherCache cache = WeatherManager.geti().getCache();
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "weather.json");
		cache.path = file.getPath();
		cache.setNode("2640729", "current", new JSONObject("{temperature: {value: '12'}}"));
		// gn:7 has no info in the collection, so the load must purge it.
		cache.setNode("gn:7", "current", new JSONObject("{temperature: {value: '3'}}"));
		// Writing happens off the test thread, so the test waits for a non-empty file.
		cache.apply();
		RsTestUtil.idleUntil(new RsTestUtil.Condition() {
			public boolean holds() {
				return file.length() > 0;
			}
		});

		// Empties memory, so anything read next must come from the file.
		cache.setJson(new JSONObject());
		assertNull(cache.getRequestNode("gn:2640729", "current", false));
		assertNull(cache.load());
		// The node is found again by the bare id after being stored under it.
		assertEquals("12", cache.getRequestNode("2640729", "current", false).getJSONObject("temperature").getString("value"));
		assertNull(cache.getRequestNode("gn:7", "current", false));

		// A path whose directory does not exist yet counts as no error.
		cache.path = new File(file.getParentFile(), "none/x.json").getPath();
		assertNull(cache.load());
		new File(cache.path).getParentFile().mkdirs();
		java.nio.file.Files.write(new File(cache.path).toPath(), "{broken".getBytes());
		assertNotNull(cache.load());
	}
}

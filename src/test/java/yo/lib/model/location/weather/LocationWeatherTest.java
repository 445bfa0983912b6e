/*
 * Loads current weather and forecast for one location from the local server replacement. It checks
 * that Location, its LocationWeather, WeatherManager's request nodes and a MomentModel agree.
 * setUp starts the server and loads the location info first, so the Location created on it has a
 * registered info. tearDown disposes the location before stopping the server. After a successful
 * load, the test repoints the server at an unreachable port to check that a failed reload keeps
 * the earlier weather.
 */
package yo.lib.model.location.weather;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsTestUtil;

import yo.lib.model.ServerTestUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.Weather;

@RunWith(RobolectricTestRunner.class)
public class LocationWeatherTest {
	private LocalServer myServer;
	private Location myLocation;

	@Before
	public void setUp() throws Exception {
		myServer = ServerTestUtil.startServer();
		ServerTestUtil.run(new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("5128581")));
		myLocation = new Location(new LocationManager(RuntimeEnvironment.getApplication()), "test");
		myLocation.setLocationId("5128581");
	}

	@After
	public void tearDown() {
		myLocation.dispose();
		myServer.stop();
	}

	/**
	 * Forces both reloads. It then idles until each request node exists, the current node carries
	 * a download time, and neither request is still loading.
	 */
	private void reload() {
		final LocationWeather lw = myLocation.weather;
		final long time = System.currentTimeMillis();
		lw.current.reload(true);
		lw.forecast.reload(true);
		RsTestUtil.idleUntil(new RsTestUtil.Condition() {
			public boolean holds() {
				JSONObject current = WeatherManager.geti().getRequestNode("gn:5128581", "current", false);
				JSONObject forecast = WeatherManager.geti().getRequestNode("gn:5128581", "forecast", false);
				return current != null && forecast != null && current.optString("downloadTime").length() != 0
					&& !WeatherManager.geti().isLoading("gn:5128581", "current") && !WeatherManager.geti().isLoading("gn:5128581", "forecast");
			}
		});
	}

	@Test
	public void currentAndForecastLoadAndAFailedLoadKeepsTheWeather() {
		// Created before reload so that it picks up the loaded weather.
		MomentModel moment = new MomentModel(myLocation, "test");
		reload();
		Weather w = myLocation.weather.current.weather;
		assertTrue(w.have);
		float t = w.temperature.getValue();
		assertFalse(Float.isNaN(t));
		// The load also stores the station id into the collection's info.
		assertEquals("KNYC", LocationInfoCollection.geti().get("gn:5128581").getStationInfo().getId());
		assertEquals("metar", myLocation.weather.current.metar.getDataProviderId());
		assertEquals(t, moment.weather.temperature.getValue(), 0);

		ForecastWeather f = myLocation.weather.forecast;
		assertTrue(f.forecastPoints.size() >= 80);
		WeatherPoint first = f.forecastPoints.get(0);
		// the server cuts the forecast to the asked range: from 3 hours ago, 10 days ahead
		long now = System.currentTimeMillis();
		// The 6-hour bound leaves slack beyond the 3 hours asked, so the check holds across
		// interval edges.
		assertTrue(first.getStart().getTime() > now - 6 * 3600000L);
		assertTrue(f.forecastPoints.get(f.forecastPoints.size() - 1).getStart().getTime() < now + 10 * 86400000L);
		// Points are chained: each one ends where the next begins.
		assertEquals(first.getEnd(), first.getNext().getStart());
		assertSame(first.getWeather(), f.findWeatherForGmt(first.getStart()));
		// One millisecond before the first point finds no index.
		assertEquals(-1, f.findForecastPointIndexForGmt(new java.util.Date(first.getStart().getTime() - 1)));

		// Nothing answers on that port, so the next current load fails.
		YoServer.instantiate("http://127.0.0.1:1");
		myLocation.weather.current.reload(true);
		RsTestUtil.idleUntil(new RsTestUtil.Condition() {
			public boolean holds() {
				return WeatherManager.geti().getRequestNode("gn:5128581", "current", false).has("error");
			}
		});
		// The failure leaves the request marked for update, while the previous weather and its
		// temperature stay.
		assertTrue(WeatherManager.geti().needWeatherUpdate("gn:5128581", "current"));
		assertTrue(myLocation.weather.current.weather.have);
		assertEquals(t, myLocation.weather.current.weather.temperature.getValue(), 0);
	}
}

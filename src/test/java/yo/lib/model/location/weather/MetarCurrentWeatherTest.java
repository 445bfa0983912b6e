/*
 * Parses a cached metar report into a Location's current weather without any network access. The
 * report is stored in WeatherManager's cache before the Location is made, so the new Location
 * reads it straight away. The checks cover the parsed values, the fields derived from them, and
 * the report's station replacing the icao stored in the location info.
 */
package yo.lib.model.location.weather;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsTestUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.model.Weather;

@RunWith(RobolectricTestRunner.class)
public class MetarCurrentWeatherTest {
	/**
	 * A metar node for station ULLI: minus 10 degrees, overcast with light snow, wind 5 gusting 9
	 * from a variable direction, and pressure 1008 with a trend of -1.5.
	 */
	private static final String REPORT = "{provider: {id: 'metar'}, station: {id: 'ULLI', icao_id: 'ULLI'}, updateTime: '2020-01-10T12:00:00Z',"
		+ " temperature: {value: '-10'}, sky: {clouds: {value: 'overcast'}, precipitation: {mode: 'snow', intensity: 'light'}},"
		+ " wind: {speed: {value: '5'}, gusts: {value: '9'}, direction: {variable: true}}, pressure: {value: '1008', trend: '-1.5'}}";

	@Test
	public void aMetarReportParsesIntoCurrentWeather() throws Exception {
		RsTestUtil.initContext();
		LocationInfo info = new LocationInfo(null);
		info.readJson(new JSONObject("{server: {id: 'gn:498817', name: 'Saint Petersburg', e_time_zone: '+3:00', icao: 'OLD'}}"));
		LocationInfoCollection.geti().put(info);
		// Stored under the bare id before the Location exists, so the Location's first read finds
		// the report.
		WeatherManager.geti().getCache().setNode("498817", "current", new JSONObject(REPORT));

		Location location = new Location(new LocationManager(RuntimeEnvironment.getApplication()), "test");
		location.setLocationId("498817");
		Weather w = location.weather.current.weather;
		assertTrue(w.have);
		assertEquals(-10, w.temperature.getValue(), 0);
		// The report has no feels-like field; the value is derived from the other readings.
		assertEquals(-17.4, w.feelsLikeTemperature.safeValue, 0.1);
		assertTrue(w.sky.isOvercast());
		assertTrue(w.sky.precipitation.isSnow());
		assertFalse(w.sky.precipitation.isRain());
		// The light intensity and snow mode combine into the lightSnow description.
		assertEquals("lightSnow", w.sky.description.getValue());
		assertEquals(9, w.wind.gustsSpeed.getValue(), 0);
		assertTrue(w.wind.direction.variable);
		assertEquals(-1.5, w.pressure.trend, 0);
		// The report's update time is long past, so the weather counts as expired even though it
		// is present.
		assertTrue(w.isExpired());
		assertEquals("metar", location.weather.current.metar.getDataProviderId());

		// The station's icao reaches the location info asynchronously, replacing OLD, so the test
		// idles until it arrives.
		RsTestUtil.idleUntil(new RsTestUtil.Condition() {
			public boolean holds() {
				return "ULLI".equals(LocationInfoCollection.geti().get("gn:498817").getIcao());
			}
		});
		location.dispose();
	}
}
